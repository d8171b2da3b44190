/*
 * Groups the edited first name, last name, phone and position into one immutable value.
 */
package com.prilebex.skylex_app.features.user_profile_editor.data

data class UserInfoToSave(
    val newFirstName: String,
    val newLastName: String,
    val newPhone: String,
    val newPosition: String,
)
