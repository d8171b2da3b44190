/*
 * Pairs a lawyer's career entries with education entries in one value for the profile editor.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor

import com.prilebex.domain.user.UserCareer
import com.prilebex.domain.user.UserEducation

data class ProfileCareerAndEducation(
    val career: List<UserCareer>,
    val education: List<UserEducation>
)
