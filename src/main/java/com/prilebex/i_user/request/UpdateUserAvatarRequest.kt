/*
 * Describes an avatar file by name, path and description, nested in the extended info request.
 */
package com.prilebex.i_user.request

data class UpdateUserAvatarRequest(
    val fileName: String,
    val path: String,
    val description: String
)
