/*
 * Achievement row data. The default random UUID keeps otherwise equal rows distinct.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller

import java.util.UUID

data class AchievementInfo(
    val title: String,
    val description: String,
    val randomId: String = UUID.randomUUID().toString()
)
