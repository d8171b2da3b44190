/*
 * Describes one education entry as a name paired with a degree.
 */
package com.prilebex.i_user.request

data class UpdateUserEducationRequest(
    val name: String,
    val degree: String
)
