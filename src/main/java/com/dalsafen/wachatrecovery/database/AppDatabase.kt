/*
 * Provides one process-wide Room database that holds the chat table and the message detail table,
 * with list columns stored through the JSON converters. Callers get it through getInstance, which
 * builds it from the application context when none is cached and otherwise returns the cached
 * object. The DAO is reached from that instance.
 */
package com.dalsafen.wachatrecovery.database

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dalsafen.wachatrecovery.model.ChatModel

@Database(
    entities = [ChatModel::class, MessageDetailModel::class],
    version = 3, exportSchema = false
)
@TypeConverters(
    ChatListConverters::class
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun chatDao(): ChatDao

    companion object {
        private const val LOG_TAG = "AppDatabase"
        private val LOCK = Any()
        private const val DATABASE_NAME = "personlist"
        private var sInstance: AppDatabase? = null
        fun getInstance(context: Context): AppDatabase? {
            if (sInstance == null) {
                synchronized(LOCK) {
                    Log.d(LOG_TAG, "Creating new database instance")
                    // The application context is passed so the cached database keeps no reference
                    // to an Activity. When the schema version changes, the tables are dropped and
                    // recreated rather than migrated, and queries may run on the main thread.
                    sInstance = Room.databaseBuilder(
                        context.getApplicationContext(),
                        AppDatabase::class.java, DATABASE_NAME
                    )
                        .fallbackToDestructiveMigration()

                        .allowMainThreadQueries()
                        .build()
                }
            }
            Log.d(LOG_TAG, "Getting the database instance")
            return sInstance
        }
    }
}
