/*
 * Serializable chat record with a timestamp, sender, message text, display time, profile image, id
 * and delete flag, where equality and hashing both go through toString.
 */
package com.dalsafen.wachatrecovery

import java.io.Serializable

class ChatModel : Serializable {
    var time: Long? = null
    var chatUser: String? = null
    var userMaggesa: String? = null
    var msgDisplayTime: String? = null
    var profileImage: String = ""
    var id: Int? = null
    var isToDelete: Boolean? = false

    constructor()
    constructor(
        time: Long?,
        chatUser: String?,
        userMaggesa: String?,
        msgDisplayTime: String?,
        profileImage: String
    ) {
        this.time = time
        this.chatUser = chatUser
        this.userMaggesa = userMaggesa
        this.msgDisplayTime = msgDisplayTime
        this.profileImage = profileImage
    }

    /**
     * Only time, chatUser and userMaggesa take part, so records with time 5, chatUser "A" and
     * userMaggesa "hi" are equal even when profileImage or id differ, and two all-null records are
     * equal too.
     */
    override fun equals(other: Any?): Boolean {
        val hashObj = other is ChatModel
        return hashObj && toString() == other.toString()
    }

    override fun hashCode(): Int = toString().hashCode()

    override fun toString(): String {
        return "$time,$chatUser,$userMaggesa"
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
