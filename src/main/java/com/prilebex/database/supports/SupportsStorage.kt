/*
 * Stores a list of strings as one Gson JSON string under a single SharedPreferences key. put
 * writes the list, and clear removes it. On a read when the key is absent, get saves an empty list
 * and returns it.
 */
package com.prilebex.database.supports

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

private const val KEY_SUPPORTS = "key_supports"

class SupportsStorage(
    private val gson: Gson,
    private val preferences: SharedPreferences
) {

    /**
     * Keeps the generic ArrayList<String> type, which a plain class literal would lose to erasure.
     */
    private val dataType: Type = object : TypeToken<ArrayList<String>>() {}.type

    fun put(data: List<String>) {
        preferences.edit()
            .putString(KEY_SUPPORTS, gson.toJson(data))
            .commit()
    }

    fun get(): List<String> {
        return if (preferences.contains(KEY_SUPPORTS)) {
            gson.fromJson<List<String>>(preferences.getString(KEY_SUPPORTS, ""), dataType)
        } else {
            val new = emptyList<String>()
            put(new)
            new
        }
    }

    fun clear() {
        preferences.edit().remove(KEY_SUPPORTS).commit()
    }
}
