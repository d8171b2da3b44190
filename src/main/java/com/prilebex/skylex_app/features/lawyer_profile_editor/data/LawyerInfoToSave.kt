/*
 * Carries the lawyer's name, position and phone fields for saving.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor.data

data class LawyerInfoToSave(
    val firstName: String,
    val lastName: String,
    val position: String,
    val phone: String,
)
