package com.prilebex.database.tooltips

import android.content.SharedPreferences
import com.google.gson.Gson

private const val KEY_TOOLTIP = "key_tooltip"

class TooltipsStorage(
    private val gson: Gson,
    private val preferences: SharedPreferences
) {


    fun put(info: TooltipEntity) {
        // The key joins KEY_TOOLTIP and the type id, so FOR_ATTORNEY_MAIN_SEARCH_TOOLTIP is stored
        // under key_tooltip_100.
        preferences.edit()
            .putString("${KEY_TOOLTIP}_${info.type.id}", gson.toJson(info))
            .commit()
    }

    /**
     * Returns the stored entity, or saves and returns a new one with a zero counter. A caller that
     * changes the counter must call put for the change to persist.
     */
    operator fun get(type: TOOLTIP_TYPE): TooltipEntity {
        return if (preferences.contains("${KEY_TOOLTIP}_${type.id}")) {
            gson.fromJson<TooltipEntity>(
                preferences.getString("${KEY_TOOLTIP}_${type.id}", ""),
                TooltipEntity::class.java
            )
        } else {
            val default = TooltipEntity(type)
            put(default)
            default
        }
    }

    fun clear() {
        val editor = preferences.edit()
        TOOLTIP_TYPE.values().forEach {
            editor.remove("${KEY_TOOLTIP}_${it.id}")
        }
        // All removals go into one editor and are written together by a single synchronous commit.
        editor.commit()
    }
}
