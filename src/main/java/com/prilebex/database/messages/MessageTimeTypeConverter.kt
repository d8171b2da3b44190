/*
 * Converts a message time to and from JSON text with the shared Gson instance. Room needs an
 * instance of this provided converter registered on its builder.
 */
package com.prilebex.database.messages

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.prilebex.database.DBConverterGsonHolder
import java.lang.reflect.Type

@ProvidedTypeConverter()
class MessageTimeTypeConverter {
    private val type: Type = object : TypeToken<MessageTimeEntity>() {}.type

    @TypeConverter
    fun fromObj(data: MessageTimeEntity?): String {
        return data?.let {
            DBConverterGsonHolder.gson.toJson(it, type)
        } ?: run {
            ""
        }
    }

    @TypeConverter
    fun toObj(json: String): MessageTimeEntity {
        // Empty text, which fromObj writes for null, becomes a time with all three fields zero.
        return if (json.isEmpty()) {
            MessageTimeEntity(0, 0, 0)
        } else {
            DBConverterGsonHolder.gson.fromJson(json, type)
        }
    }
}
