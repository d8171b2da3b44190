/*
 * Converts a message's attachment list to and from JSON text with the shared Gson instance. Room
 * needs an instance of this provided converter registered on its builder.
 */
package com.prilebex.database.messages

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.prilebex.database.DBConverterGsonHolder
import java.lang.reflect.Type

@ProvidedTypeConverter()
class MessageAttachmentTypeConverter {

    private val type: Type = object : TypeToken<List<MessageAttachmentEntity>>() {}.type

    @TypeConverter
    fun fromObj(data: List<MessageAttachmentEntity>?): String {
        // Null is stored as an empty string, which is read back as an empty list.
        return data?.let {
            DBConverterGsonHolder.gson.toJson(it, type)
        } ?: run {
            ""
        }
    }

    @TypeConverter
    fun toObj(json: String): List<MessageAttachmentEntity> {
        return if (json.isEmpty()) {
            emptyList()
        } else {
            DBConverterGsonHolder.gson.fromJson(json, type)
        }
    }
}
