package com.dalsafen.wachatrecovery.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "MymsgPersonDetailModel")
class MessageDetailModel : Serializable {
    @JvmField
    @PrimaryKey(autoGenerate = true)
    var id = 0
    @ColumnInfo(name = "time")
    var time: Long? = null

    @ColumnInfo(name = "msg_id")
    var msg_id: Long? = null

    @ColumnInfo(name = "userMaggesa")
    var userMaggesa: String? = null

    @ColumnInfo(name = "msgDisplayTime")
    var msgDisplayTime: String? = null

    @ColumnInfo(defaultValue = "")
    var profileImage: String? = ""
    /**
     * deleteMessageRow sets this to true instead of deleting the row.
     */
    @ColumnInfo(name = "isToDelete", defaultValue = "false")
    var isToDelete: Boolean? = false

    // Instances are never reported as equal.
    override fun equals(other: Any?): Boolean {
        return false
    }

    /**
     * The id parameter fills msg_id, which names the owning conversation, not the row's own
     * primary key.
     */
    constructor(
        time: Long?,
        id: Long?,
        userMaggesa: String?,
        msgDisplayTime: String?,
        profileImage: String?
    ) {
        this.time = time
        this.msg_id = id
        this.userMaggesa = userMaggesa
        this.msgDisplayTime = msgDisplayTime
        this.profileImage = profileImage
    }

    constructor() {}

    override fun toString(): String {
        return "$time,$userMaggesa"
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
