/*
 * Persists a list of DeletedRoomsEntity as one Gson JSON string under a single SharedPreferences
 * key; put overwrites the whole list, get reads it back and clear removes the key.
 */
package com.prilebex.database.deleted_rooms

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class DeletedRoomsStorage(
    private val gson: Gson,
    private val preferences: SharedPreferences,
) {

    /**
     * The TypeToken keeps the generic element type, so Gson builds DeletedRoomsEntity objects
     * rather than untyped maps.
     */
    private val dataType: Type = object : TypeToken<ArrayList<DeletedRoomsEntity>>() {}.type

    fun put(data: List<DeletedRoomsEntity>) {
        // commit writes synchronously, so a get right after sees the new list, but the calling
        // thread waits for the disk write.
        preferences.edit()
            .putString(KEY_ALL_DELETED_ROOMS, gson.toJson(data))
            .commit()
    }

    fun get(): List<DeletedRoomsEntity> {
        return if (preferences.contains(KEY_ALL_DELETED_ROOMS)) {
            gson.fromJson(preferences.getString(KEY_ALL_DELETED_ROOMS, ""), dataType)
        } else {
            // The first read stores an empty list, so later calls take the contains branch.
            emptyList<DeletedRoomsEntity>().also { put(it) }
        }
    }

    fun clear() {
        preferences.edit()
            .remove(KEY_ALL_DELETED_ROOMS)
            .commit()
    }

}

internal const val KEY_ALL_DELETED_ROOMS = "key_all_deleted_rooms"
