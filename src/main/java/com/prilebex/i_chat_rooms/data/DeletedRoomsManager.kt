/*
 * Records, for each current user, which room ids have been marked deleted, kept as
 * DeletedRoomsEntity items in DeletedRoomsStorage. markRoomDeleted reads the whole list, makes
 * sure the user has an entry, adds the id to a copied set and writes the full list back, while
 * isRoomDeleted reads the list and checks membership.
 */
package com.prilebex.i_chat_rooms.data

import com.prilebex.base.utils.copyListAndReplaceItem
import com.prilebex.database.deleted_rooms.DeletedRoomsEntity
import com.prilebex.database.deleted_rooms.DeletedRoomsStorage

class DeletedRoomsManager(
    private val deletedRoomsStorage: DeletedRoomsStorage
) {

    fun markRoomDeleted(currentUserId: String, deletedRoomId: String) {
        val list: MutableList<DeletedRoomsEntity> = deletedRoomsStorage.get().toMutableList()

        // Adding an empty entry first gives the replace step below an item that matches this user.
        if (!list.any { it.currentUserId == currentUserId }) {
            list.add(DeletedRoomsEntity(currentUserId = currentUserId, deletedRoomsIds = mutableSetOf()))
        }

        val updated = list.copyListAndReplaceItem(
            { it.currentUserId == currentUserId },
            {
                val ids: MutableSet<String> = it.deletedRoomsIds.toMutableSet()
                // Because ids is a set, marking the same room twice leaves one copy.
                ids.add(deletedRoomId)
                it.copy(deletedRoomsIds = ids)
            }
        )
        deletedRoomsStorage.put(updated)
    }

    fun isRoomDeleted(currentUserId: String, deletedRoomId: String): Boolean {
        val entry = deletedRoomsStorage.get()
            .toMutableList()
            .firstOrNull { it.currentUserId == currentUserId }
        // If the user has no entry, the result is false.
        return entry?.deletedRoomsIds?.contains(deletedRoomId) == true
    }
}
