/*
 * Converts reply details to and from JSON text with the shared Gson instance. Room needs an
 * instance of this provided converter registered on its builder.
 */
package com.prilebex.database.messages

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.prilebex.database.DBConverterGsonHolder
import java.lang.reflect.Type

@ProvidedTypeConverter()
class ReplyMessageTypeConverter {
    private val type: Type = object : TypeToken<ReplyMessageEntity>() {}.type

    @TypeConverter
    fun fromObj(data: ReplyMessageEntity?): String {
        return data?.let {
            DBConverterGsonHolder.gson.toJson(it, type)
        } ?: run {
            ""
        }
    }

    @TypeConverter
    fun toObj(json: String): ReplyMessageEntity {
        // Empty text, which fromObj writes for null, becomes a reply from the no-argument
        // constructor.
        return if (json.isEmpty()) {
            ReplyMessageEntity()
        } else {
            DBConverterGsonHolder.gson.fromJson(json, type)
        }
    }
}
