/*
 * Converts a member list to a JSON string and back for Room with the shared Gson instance.
 */
package com.prilebex.database.chat_room

import androidx.room.TypeConverter
import com.prilebex.database.DBConverterGsonHolder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ChatRoomUserListTypeConverter {

    /**
     * The TypeToken keeps the element type, so Gson rebuilds ChatRoomUserEntity objects.
     */
    private val type: Type = object : TypeToken<List<ChatRoomUserEntity?>?>() {}.type

    @TypeConverter
    fun fromObj(data: List<ChatRoomUserEntity>?): String {
        // Null is written as an empty string, and toObj reads that back as an empty list, so null
        // is not kept.
        return if (data == null) "" else DBConverterGsonHolder.gson.toJson(data, type)
    }

    @TypeConverter
    fun toObj(json: String):List<ChatRoomUserEntity>{
        return if(json.isEmpty()) emptyList() else DBConverterGsonHolder.gson.fromJson(json,type)
    }
}
