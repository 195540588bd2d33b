/*
 * Holds a conversation-like record in memory: a name, lock, delete and colour settings, and an
 * optional list of chats. The constructors differ only in whether they set id or list, and id
 * stays 0 unless given. Equality goes by appName, and also requires the other object's isLock when
 * isToCheckLock is set on this one.
 */
package com.dalsafen.wachatrecovery.database

import com.dalsafen.wachatrecovery.model.ChatModel

class ChatModelRoom{

    var isAd = false
    var id = 0
    var appName: String
    var isLock = false
    var isToDelete = false
    var isToCheckLock = false
    var color = 0
    var list: List<ChatModel>? = null

    constructor(
        appName: String,
        isLock: Boolean,
        isToDelete: Boolean,
        color: Int
    ){
        this.appName = appName
        this.isLock = isLock
        this.isToDelete = isToDelete
        this.color = color
    }

    constructor(appName: String,
                isLock: Boolean,
                isToDelete: Boolean, color: Int, list: List<ChatModel>?){
        this.appName = appName
        this.isLock = isLock
        this.isToDelete = isToDelete
        this.color = color
        this.list = list
    }

    constructor(
        id: Int,
        appName: String,
        isLock: Boolean,
        isToDelete: Boolean,
        color: Int
    ) {
        this.id = id
        this.appName = appName
        this.isLock = isLock
        this.isToDelete = isToDelete
        this.color = color
    }

    override fun toString(): String {
        return "AppName: " + appName + "  isLock:  " + isLock + "  isToCheckLock: " + isToCheckLock + "  color: " + color + "  list: " + list
    }

    /**
     * Only the receiver's isToCheckLock is consulted, and the lock tested is the other object's.
     * For example, if a.isToCheckLock is true, both names are "x" and b.isLock is false, then a ==
     * b is false. If b.isToCheckLock is false, b == a is true.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is ChatModelRoom) {
            false
        } else if (!isToCheckLock) {
            other.appName == appName
        } else other.appName == appName && other.isLock
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
