/*
 * Keeps a single ExtendedLawyerInfoEntity as Gson JSON under one SharedPreferences key, and clear
 * removes it.
 */
package com.prilebex.database.user

import android.content.SharedPreferences

import com.google.gson.Gson

private const val KEY_USER_INFO = "key_full_lawyer_info"

class ExtendedLawyerInfoStorage(private val gson: Gson, private val preferences: SharedPreferences) {

    fun put(info: ExtendedLawyerInfoEntity) {
        preferences.edit().putString(KEY_USER_INFO, gson.toJson(info)).commit()
    }

    fun get(): ExtendedLawyerInfoEntity {
        return if (preferences.contains(KEY_USER_INFO)) {
            gson.fromJson(preferences.getString(KEY_USER_INFO, ""), ExtendedLawyerInfoEntity::class.java)
        } else {
            // On the first read an empty entity is built and saved, so later calls find the key.
            ExtendedLawyerInfoEntity().also { put(it) }
        }
    }

    fun clear() {
        preferences.edit().remove(KEY_USER_INFO).commit()
    }

}
