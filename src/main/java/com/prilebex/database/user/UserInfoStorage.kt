/*
 * The same preferences-backed store as for the extended info, but for UserInfoEntity under its own
 * key, so the two records never overwrite each other.
 */
package com.prilebex.database.user

import android.content.SharedPreferences
import com.google.gson.Gson

private const val KEY_USER_INFO = "key_user_info"

class UserInfoStorage(
    private val gson: Gson,
    private val preferences: SharedPreferences
) {

    fun put(info: UserInfoEntity) {
        preferences.edit().putString(KEY_USER_INFO, gson.toJson(info)).commit()
    }

    fun get(): UserInfoEntity {
        return if (preferences.contains(KEY_USER_INFO)) {
            gson.fromJson(preferences.getString(KEY_USER_INFO, ""), UserInfoEntity::class.java)
        } else {
            val emptyInfo = UserInfoEntity()
            // Seeding the empty entity makes later calls read it back from JSON.
            put(emptyInfo)
            emptyInfo
        }
    }

    fun clear() {
        preferences.edit().remove(KEY_USER_INFO).commit()
    }
}
