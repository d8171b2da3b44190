/*
 * Converts a message sender to and from JSON text with the shared Gson instance. Room needs an
 * instance of this provided converter registered on its builder.
 */
package com.prilebex.database.messages

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.prilebex.database.DBConverterGsonHolder
import java.lang.reflect.Type

@ProvidedTypeConverter()
class MessageSenderTypeConverter {
    private val type: Type = object : TypeToken<MessageSenderEntity>() {}.type

    @TypeConverter
    fun fromObj(data: MessageSenderEntity?): String {
        return data?.let {
            DBConverterGsonHolder.gson.toJson(it, type)
        } ?: run {
            ""
        }
    }

    @TypeConverter
    fun toObj(json: String): MessageSenderEntity {
        // Empty text, which fromObj writes for null, becomes a sender built from two empty
        // strings.
        return if (json.isEmpty()) {
            MessageSenderEntity("", "")
        } else {
            DBConverterGsonHolder.gson.fromJson(json, type)
        }
    }
}
