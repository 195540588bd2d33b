/*
 * Lets Room store a List<ChatModel> column as one JSON string through Gson and read it back. A
 * null column reads back as an empty list, while a null list is written as a null column, so null
 * does not survive a round trip.
 */
package com.dalsafen.wachatrecovery.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalsafen.wachatrecovery.model.ChatModel
import java.lang.reflect.Type

object ChatListConverters {

    @TypeConverter
    fun stringToChatList(data: String?): List<ChatModel> {
        if (data == null) {
            return emptyList()
        }
        // An anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds ChatModel objects instead of plain maps.
        val listType: Type = object : TypeToken<List<ChatModel?>?>() {}.type
        return Gson().fromJson(data, listType)
    }

    @TypeConverter
    fun chatListToString(chats: List<ChatModel>?): String? {
        if (chats == null) {
            return null
        }
        val gson = Gson()
        val type: Type = object : TypeToken<List<ChatModel?>?>() {}.type
        return gson.toJson(chats, type)
    }
}
