package com.dalsafen.wachatrecovery.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * A chat row of MyMessagePerson; all fields are nullable so either constructor can leave some
 * unset.
 */
@Entity(tableName = "MyMessagePerson")
class ChatModel: Serializable
{

    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "msg_id")
    var id: Int? = null
    @ColumnInfo(name = "lastMessageTime")
    var time: Long? = null
    var profileImage: String? = ""
    @ColumnInfo(name = "appName")
    var chatUser: String? = null
    @ColumnInfo(name = "lastUserMessage")
    var userMaggesa: String? = null
    @ColumnInfo(name = "lastMessageDisplayTime")
    var msgDisplayTime: String? = null
    var isToDelete: Boolean? = false
    // Columns that only the given queries read.
    @ColumnInfo(name = "id")
    var rowId: Int? = null
    var isadshow: Boolean? = null
    constructor()
    {
    }

    // Leaves id unset and isToDelete at false.
    constructor(time: Long? ,chatUser: String?, userMaggesa: String?,msgDisplayTime: String?,profileImage: String?) {
        this.time = time
        this.chatUser = chatUser
        this.userMaggesa = userMaggesa
        this.msgDisplayTime = msgDisplayTime
        this.profileImage = profileImage
    }

    // Joins time, chatUser and userMaggesa with commas, e.g. time 1000, "Ann", "hi" gives
    // "1000,Ann,hi"; a null part prints as "null".
    override fun toString(): String {
        return time.toString() + "," + chatUser + "," + userMaggesa
    }

    // Instances are equal when time, chatUser and userMaggesa, the parts of toString, match.
    override fun equals(obj: Any?): Boolean {
        return if (obj is ChatModel) {
            toString() == obj.toString()
        } else {
            false
        }
    }

    override fun hashCode(): Int = toString().hashCode()

    companion object {
        private const val serialVersionUID = 1L
    }
}
