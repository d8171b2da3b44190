/*
 * Holds notifications in memory, grouped under a string id, for reading, appending or dropping a
 * whole group.
 */
package com.prilebex.skylex_app.features.notifications.storage

import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

class NotificationGroupsStorage {
    private val storage = mutableMapOf<String, List<SkylexNotification>>()

    fun getNotifications(id: String) = storage[id]

    fun addNotification(id: String, notification: SkylexNotification) {
        // A missing id starts an empty group; a fresh copy replaces the stored list.
        val notifications = getNotifications(id).orEmpty().toMutableList()
        notifications.add(notification)
        storage[id] = notifications
    }

    fun remoteNotifications(id: String) {
        storage.remove(id)
    }
}
