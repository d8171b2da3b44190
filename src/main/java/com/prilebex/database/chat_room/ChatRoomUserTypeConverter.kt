/*
 * Converts a single member to a JSON string and back for Room with the shared Gson instance.
 */
package com.prilebex.database.chat_room

import androidx.room.TypeConverter
import com.prilebex.database.DBConverterGsonHolder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ChatRoomUserTypeConverter {

    private val type: Type = object : TypeToken<ChatRoomUserEntity?>() {}.type

    @TypeConverter
    fun fromObj(data: ChatRoomUserEntity?): String {
        return if (data == null) "" else DBConverterGsonHolder.gson.toJson(data, type)
    }

    @TypeConverter
    fun toObj(json: String): ChatRoomUserEntity{
        // An empty string, which fromObj writes for null, reads back as a placeholder member with
        // empty fields and zero unread messages, not as null.
        return if(json.isEmpty()) ChatRoomUserEntity("",0L,"","") else DBConverterGsonHolder.gson.fromJson(json,type)
    }
}
