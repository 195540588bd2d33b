package com.dalsafen.wachatrecovery.model

import java.io.Serializable

/**
 * Builds fresh Status without a no-arg Status constructor; all fields are nullable so either
 * constructor can leave some unset.
 */
class ChatModel: Serializable
{

    var id: Int? = null
    var time: Long? = null
    var profileImage: String? = ""
    var chatUser: String? = null
    var userMaggesa: String? = null
    var msgDisplayTime: String? = null
    var isToDelete: Boolean? = false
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

    // Instances are never considered equal.
    override fun equals(obj: Any?): Boolean {
        return if (obj is ChatModel) {
            false
        } else {
            false
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
