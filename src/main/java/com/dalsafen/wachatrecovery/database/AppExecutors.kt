/*
 * Supplies three shared executors: a single background thread for disk work, a pool of three
 * threads for network work, and one that hands tasks to the Android main thread. getInstance
 * creates the set when none is cached and otherwise returns the cached instance.
 */
package com.dalsafen.wachatrecovery.database

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors private constructor(
    private val diskIO: Executor,
    private val networkIO: Executor,
    private val mainThread: Executor
) {

    /**
     * Posts each command to a Handler bound to the main Looper, so the command runs later on the
     * UI thread, in posting order, rather than inline in the caller.
     */
    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    fun diskIO(): Executor {
        return diskIO
    }

    fun mainThread(): Executor {
        return mainThread
    }

    fun networkIO(): Executor {
        return networkIO
    }

    companion object {

        private val LOCK = Any()
        private var sInstance: AppExecutors? = null
        fun  getInstance(): AppExecutors? {
            if (sInstance == null) {
                synchronized(LOCK) {
                    sInstance =
                        AppExecutors(
                            Executors.newSingleThreadExecutor(),
                            Executors.newFixedThreadPool(3),
                            MainThreadExecutor()
                        )
                }
            }
            return sInstance
        }
    }
}
