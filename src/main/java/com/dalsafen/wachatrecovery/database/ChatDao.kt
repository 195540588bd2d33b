/*
 * Declares the Room queries over two tables. MyMessagePerson has one row per conversation,
 * identified by msg_id and named by appName. MymsgPersonDetailModel holds the messages, each
 * linked to a conversation through its own msg_id column. Conversations are found by appName
 * through existsUserName, isDataExist and getUserIDFromName. Messages are read by msg_id, newest
 * time first, either all at once or in pages.
 */
package com.dalsafen.wachatrecovery.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalsafen.wachatrecovery.model.ChatModel

@Dao
interface ChatDao {

    @Query("SELECT * FROM MyMessagePerson ORDER BY msg_id DESC")
    fun loadAllPersons(): List<ChatModel>

    @Query("SELECT * FROM MyMessagePerson where id = :id")
    fun loadPersonById(id: Int): ChatModel

    /**
     * Returns the SQLite rowid of the new row. Under the default ABORT strategy, a clashing
     * primary key throws instead of inserting.
     */
    @Insert
    fun insertPerson(person: ChatModel): Long

    /**
     * REPLACE removes any existing row with the same primary key and then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPersonDetail(person: MessageDetailModel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updatePerson(person: ChatModel)

    @Delete
    fun delete(person: ChatModel)

    /**
     * Counts the messages that belong to one conversation. A null id compares as NULL in SQL, so
     * the count is then 0.
     */
    @Query("select count(msg_id) from MymsgPersonDetailModel where msg_id = :id")
    fun getRowCount(id: Int?): Int

    /**
     * Marks the message as deleted by setting its flag, so the row itself stays in the table.
     */
    @Query("UPDATE MymsgPersonDetailModel SET isToDelete = 1 where id = :id")
    fun deleteMessageRow(id: Int)

    /**
     * Removes every conversation row with this name, not just one. Message rows are left untouched
     * by this query.
     */
    @Query("DELETE from MyMessagePerson where appName = :name")
    fun deleteRow(name: String)

    @Query("DELETE from MyMessagePerson")
    fun nukeTablePerson()
    @Query("DELETE from MymsgPersonDetailModel")
    fun nukeTableMessage()

    /**
     * Returns all messages of one conversation, largest time first.
     */
    @Query("SELECT * from MymsgPersonDetailModel where msg_id = :id ORDER BY time DESC")
    fun loadAllPersonsChat(id: Int?): List<MessageDetailModel>?

    @Query("SELECT * from MymsgPersonDetailModel where msg_id = :id ORDER BY time DESC limit :limit offset :offset")
    fun loadAllPersonsChatWithPagination(id: Int?, limit: Int?, offset: Int?): List<MessageDetailModel>?

    @Query("SELECT TOTAL(appName) from MyMessagePerson  where isadshow is NULL")
    fun getPersonsSortByDescLastName(): String?

    @Query("select count(appName) from MyMessagePerson where appName = :userName")
    fun isDataExist(userName: String): Int


    /**
     * Binds eventid, time, userMaggesa and msgDisplayTime.
     * The row must already have this time, so time itself never changes.
     */
    @Query("UPDATE MymsgPersonDetailModel SET userMaggesa = :userMaggesa, msgDisplayTime = :msgDisplayTime, time = :time WHERE id = :eventid AND time = :time")
    fun updateData(
        eventid: Int,
        time: String,
        userMaggesa: String,
        msgDisplayTime: String)

    /**
     * Copies the latest message text, its display string and its timestamp onto every conversation
     * row with this msg_id, so a list can show them without reading the message table.
     */
    @Query("UPDATE MyMessagePerson SET lastUserMessage = :message, lastMessageDisplayTime = :messageDisplayTime, lastMessageTime = :msgTimeMili WHERE msg_id = :id")
    fun updateUserMessageForShowingList(
        message: String,
        messageDisplayTime: String,
        id: Long,
        msgTimeMili: Long?
    )

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true.
     */
    @Query("SELECT EXISTS(SELECT msg_id FROM MyMessagePerson WHERE msg_id = :id)")
    fun existsID(id: Long): Boolean

    @Query("SELECT EXISTS(SELECT appName FROM MyMessagePerson WHERE appName = :name)")
    fun existsUserName(name: String): Boolean

    /**
     * If several rows share the name, limit 1 returns one of them, with no guaranteed order.
     */
    @Query("SELECT msg_id FROM MyMessagePerson WHERE appName = :name  limit 1")
    fun getUserIDFromName(name: String): Long
}
