/*
 * Pairs one user id with a set of deleted room ids.
 */
package com.prilebex.database.deleted_rooms

data class DeletedRoomsEntity(
    val currentUserId: String,
    val deletedRoomsIds: Set<String>,
)
