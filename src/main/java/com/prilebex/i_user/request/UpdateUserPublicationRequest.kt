package com.prilebex.i_user.request

/**
 * A lawyer's publication as written to the lawyer profile: its title and link.
 */
data class UpdateUserPublicationRequest(
    val name: String,
    val url: String
)
