/*
 * Keeps one ExtendedUserInfoEntity as Gson JSON under a single preferences key: put overwrites it,
 * get reads it back or seeds a default, and clear removes it.
 */
package com.prilebex.database.user

import android.content.SharedPreferences
import com.google.gson.Gson

private const val KEY_USER_INFO = "key_full_user_info"

class ExtendedUserInfoStorage(
    private val gson: Gson,
    private val preferences: SharedPreferences
) {

    fun put(info: ExtendedUserInfoEntity) {
        preferences.edit().putString(KEY_USER_INFO, gson.toJson(info)).commit()
    }

    fun get(): ExtendedUserInfoEntity {
        return if (preferences.contains(KEY_USER_INFO)) {
            gson.fromJson(preferences.getString(KEY_USER_INFO, ""), ExtendedUserInfoEntity::class.java)
        } else {
            val emptyInfo = ExtendedUserInfoEntity()
            // Storing the default means the next get takes the parse branch instead of building a
            // new entity.
            put(emptyInfo)
            emptyInfo
        }
    }

    fun clear() {
        preferences.edit().remove(KEY_USER_INFO).commit()
    }
}
