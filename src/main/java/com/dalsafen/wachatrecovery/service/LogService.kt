/*
 * Runs as a started Android service that captures this app's own logcat output into daily files
 * under a "WhatsappUndeleteLogs" folder in the public Downloads directory. onCreate records the
 * process id, and each onStartCommand prepares the folder through setFolderPath, which stores it
 * in the shared PATH_LOGCAT. start then launches a LogDumper thread unless one is still alive.
 * That thread runs a logcat command, reads its output line by line, and appends each line
 * containing the pid to the day's main file. Lines that also mention System.out, System.err or
 * "Amazon" go to a second "_self" file. The dumper rewrites the outer originalPath and
 * orginalSelfPath fields, so those always point at the files it last resolved.
 */
package com.dalsafen.wachatrecovery.service

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Environment
import android.os.IBinder
import android.util.Log
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

class LogService : Service() {
    private var mLogDumper: LogDumper? = null
    /**
     * Supplies the day part of every file name, so each calendar day gets its own pair of files.
     */
    private val simpleDateFormat1: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Prefixes each written line with a timestamp, using the spacing after the colons exactly as
     * given in the pattern.
     */
    private val simpleDateFormat2: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH: mm: ss")
    /**
     * Stays 0 until onCreate stores the real pid; start passes it to the dumper as a string.
     */
    private var MPID: Int = 0
    /**
     * Outer-class fields shared with LogDumper, which sets them in init and again for every line
     * in run.
     */
    private var originalPath: File? = null
    private var orginalSelfPath: File? = null

    /**
     * Returns null, so the service can only be started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.e("has_permission_3", "has_permission_3")
        if (Constants.isDebug) Utils.System_out_println("On create of log service==========")
        MPID = android.os.Process.myPid() // 获取当前应用程的PID
        if (Constants.isDebug) Utils.System_out_println("Mpid in oncreate is=======$MPID")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Every start request recomputes the folder and calls start. START_STICKY asks the system to
     * recreate the service after it is killed, and that restart may deliver a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Constants.isDebug) Utils.System_out_println("On Start commonad of log service is=======")
        val folder_path = returnFolderPath()
        if (Constants.isDebug) Utils.System_out_println("Path of logcat in service========$folder_path")
        if (Constants.isDebug) Log.e("folder_path_0", folder_path)
        start(folder_path)
        return START_STICKY
    }

    /**
     * Returns the "WhatsappUndeleteLogs" subfolder of the public Downloads directory; start
     * appends a trailing slash to it through setFolderPath.
     */
    private fun returnFolderPath(): String
    {
        var folder_path: String = ""

        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) // 已挂载SD卡
            folder_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "WhatsappUndeleteLogs";
        else
            folder_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "WhatsappUndeleteLogs"

        return folder_path
    }

    /**
     * setFolderPath runs first because the LogDumper constructor reads PATH_LOGCAT. Any exception,
     * including the require failure in setFolderPath, is caught and printed, and then no dumper is
     * started.
     */
    fun start(saveDirectoy: String) {
        if (Constants.isDebug) Utils.System_out_println("in start method of log service=========")

        if (Constants.isDebug) Utils.System_out_println("Log directory is=========$saveDirectoy")
        try {

            if (Constants.isDebug) Log.e("folder_path_1", saveDirectoy)
            this.setFolderPath(saveDirectoy)
            if (mLogDumper == null) {
                if (Constants.isDebug) Utils.System_out_println("Log dumper is null==========")
                if (Constants.isDebug) Log.e("folder_path_5", saveDirectoy)
                mLogDumper = LogDumper(MPID.toString(), PATH_LOGCAT)
                mLogDumper!!.start()
            } else {
                if (Constants.isDebug) Utils.System_out_println("Log dumper is not null==========")
                if (Constants.isDebug) Utils.System_out_println("Thread is start=====${this.threadIsStart}")
                // A Thread can be started only once, so a dumper whose run has finished is
                // replaced by a new instance instead of being restarted. A live dumper is left
                // alone, so repeated start commands never add a second reader.
                if (!this.threadIsStart) {
                    mLogDumper = null
                    if (Constants.isDebug) Log.e("folder_path_6", saveDirectoy)
                    mLogDumper = LogDumper(MPID.toString(), PATH_LOGCAT)
                    mLogDumper!!.start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // true while the current dumper thread is running
    val threadIsStart: Boolean
        get() = mLogDumper?.isAlive == true

    companion object {
        /**
         * Lives in the companion object, so it is shared across service instances; it is null
         * until setFolderPath first succeeds.
         */
        private var PATH_LOGCAT: String? = null
    }

    /**
     * Creates missing folders, then require throws IllegalArgumentException if the path is still
     * not a directory. The stored path always ends in "/": "/x/Logs" becomes "/x/Logs/", and
     * "/x/Logs/" is kept as it is.
     */
    private fun setFolderPath(folderPath: String) {
        val file = File(folderPath)
        if (!file.exists()) {
            if (Constants.isDebug) Log.e("folder_path_2", folderPath)
            file.mkdirs()
        }
        if (Constants.isDebug) Log.e("folder_path_3", folderPath)
        require(file.isDirectory) { "The folder path is Not a logcat Directory:$folderPath" }
        PATH_LOGCAT = if (folderPath.endsWith("/")) folderPath else "$folderPath/"
        if (Constants.isDebug) Log.e("folder_path_7", PATH_LOGCAT.toString())
        if (Constants.isDebug) Utils.System_out_println("path logcat is=====$PATH_LOGCAT")
    }

    /**
     * An inner class, so it can use the outer formatters, resources, packageManager and path
     * fields. Its own MPID string shadows the outer Int field.
     */
    inner class LogDumper(private val MPID: String, private val dir: String?) : Thread() {
        private var MReader: BufferedReader? = null
        /**
         * Checked around each blocking readLine. After stopLogs, a thread waiting in readLine
         * stops only once the next line arrives or the stream ends.
         */
        private var mRunning: Boolean = true
        private var out: FileOutputStream? = null
        private var out_self: FileOutputStream? = null
        private var logcatProc: Process? = null
        var cmds: String? = null

        init {
            try {
                // Constants.LastLogdate records the main file name for the day this dumper was
                // built.
                Constants.LastLogdate = "logcat-" + simpleDateFormat1.format(Date()) + ".log"
                var fileName = "logcat-" + simpleDateFormat1.format(Date()) + ".log"
                originalPath = File(dir, fileName)

                fileName =
                    "logcat-" + simpleDateFormat1.format(Date()) + "_self" + ".log"
                orginalSelfPath = File(dir, fileName)
                // A null dir throws a NullPointerException here, which init does not catch, so the
                // constructor fails and start's catch handles it.
                if (!File(dir!!).exists()) {
                    File(dir).mkdirs()
                }

                try {
                    if (!originalPath!!.exists()) {
                        if (Constants.isDebug) Utils.System_out_println("coming in path create at service========")
                        originalPath!!.createNewFile()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    if (!orginalSelfPath!!.exists()) {
                        if (Constants.isDebug) Utils.System_out_println("coming in path create at self service========")
                        orginalSelfPath!!.createNewFile()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()

                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Append mode keeps content already written that day when a new dumper is created.
                // If either open throws FileNotFoundException, it is only printed, and a null out
                // makes run skip writing.
                out = FileOutputStream(originalPath, true)
                out_self = FileOutputStream(orginalSelfPath, true)

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            // For pid 1234 this yields: logcat *:e *:i | grep "(1234)". run also checks each line
            // for the pid before writing it.
            cmds = "logcat *:e *:i | grep \"(" + MPID + ")\""
        }

        /**
         * Only clears the flag; run does its own cleanup in its finally block.
         */
        fun stopLogs() {
            mRunning = false
        }

        override fun run() {
            try {
                try {
                    if (Constants.isDebug) Utils.System_out_println("run method executed of log dumpper=========")
                    logcatProc = Runtime.getRuntime().exec(cmds)

                    // Reads the logcat process output through a buffer of 1024 characters.
                    MReader = BufferedReader(
                            InputStreamReader(logcatProc!!.inputStream),
                            1024
                    )
                    var line: String

                    while (mRunning) {
                        // A null from readLine means the logcat output has ended, for example
                        // because the process exited, and it ends the loop.
                        line = MReader!!.readLine() ?: break

                        // Checked again because stopLogs may have been called while readLine was
                        // blocked.
                        if (!mRunning) break
                        if (line.isEmpty()) continue

                        try {
                            if (!File(dir!!).exists()) File(dir).mkdirs()

                            // The path is rebuilt for every line in the folder set up in init, so
                            // the first line after midnight yields a new day's name. That file does
                            // not exist yet, so it is created and the stream is reopened onto it. A
                            // deleted file is recreated the same way.
                            val folder_path: String = dir

                            originalPath = File(folder_path, "logcat-" + simpleDateFormat1.format(Date()) + ".log")
                            orginalSelfPath = File(folder_path, "logcat-" + simpleDateFormat1.format(Date()) + "_self" + ".log")

                            // The stream is swapped only when the day's file is missing. An
                            // existing file keeps its current stream, so the open and close happen
                            // at most once per new file.
                            if (!originalPath!!.exists()) {
                                if (Constants.isDebug) Utils.System_out_println("coming in path create at service========")
                                originalPath!!.parentFile!!.mkdirs()
                                originalPath!!.createNewFile()
                                // The old stream is closed before the new one opens, and out is
                                // nulled in between, so if the open throws, writes are skipped
                                // instead of going to a closed stream.
                                if (out != null) {
                                    out!!.close()
                                    out!!.flush()
                                    out = null
                                }
                                out = FileOutputStream(originalPath, true)
                            }
                        } catch (e: IOException) {
                            if (Constants.isDebug) Log.e("folder_path_8", e.message!!)
                            e.printStackTrace()
                        } catch (e: Exception) {
                            if (Constants.isDebug) Log.e("folder_path_9", e.message!!)
                            e.printStackTrace()
                        }


                        // Kept in its own try, so a failure with the main file does not stop the
                        // self file from being set up, and the reverse.
                        try {
                            if (!orginalSelfPath!!.exists()) {
                                if (Constants.isDebug) Utils.System_out_println("coming in path create at self service========")
                                orginalSelfPath!!.parentFile!!.mkdirs()
                                orginalSelfPath!!.createNewFile()
                                if (out_self != null) {
                                    out_self!!.close()
                                    out_self!!.flush()
                                    out_self = null
                                }
                                out_self = FileOutputStream(orginalSelfPath, true)
                            }

                        }
                        catch (e: IOException) {
                            if (Constants.isDebug) Log.e("folder_path_11", e.message!!)
                            e.printStackTrace()
                        } catch (e: Exception) {
                            if (Constants.isDebug) Log.e("folder_path_12", e.message!!)
                            e.printStackTrace()
                        }

                        // The message is the timestamp, the raw line, two spaces, the version
                        // label resource and the package's versionName.
                        if (out != null && line.contains(MPID)) {
                            val msg =
                                    simpleDateFormat2.format(Date()) + line + "  " + resources.getString(
                                        R.string.version
                                    ) + packageManager.getPackageInfo(packageName, 0).versionName

                            // The message goes through Constants.encript_log_msg_print before
                            // being converted to bytes. A null result throws at !!, which no catch
                            // here handles, so the thread ends after its finally block runs.
                            val encrpted_msg = Constants.encript_log_msg_print(msg)!!.toByteArray()
                            out!!.write(encrpted_msg)

                            // Lines from System.out, System.err or containing "Amazon" are written
                            // to both files; all other pid lines go to the main file only.
                            if (line.contains("System.out") || line.contains("System.err") || line.contains(
                                    "Amazon"
                                )
                            ) {
                                val msg_self =
                                        simpleDateFormat2.format(Date()) + line + "  " + resources.getString(
                                            R.string.version
                                        ) + packageManager.getPackageInfo(packageName, 0).versionName

                                val encrpted_msg_self = Constants.encript_log_msg_print(msg_self)!!.toByteArray()
                                out_self!!.write(encrpted_msg_self)
                            }

                        }
                    }
                } catch (e: IOException) {
                    // An IOException from exec or from reading ends the loop, and the finally
                    // block then cleans up.
                    if (Constants.isDebug) {
                        Log.e("folder_path_10", e.message!!)
                    }
                    if (Constants.isDebug) Utils.System_out_println("here your log is finish catch ")
                    e.printStackTrace()
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } finally {

                // Destroying the process keeps logcat from outliving the thread. Once run returns,
                // threadIsStart reads false, so the next start command builds a fresh dumper.
                if (logcatProc != null) {
                    if (Constants.isDebug) Utils.System_out_println("here your log is finish finally")
                    logcatProc!!.destroy()
                    logcatProc = null
                }

                if (MReader != null) {
                    try {
                        MReader!!.close()
                        MReader = null
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                // Both streams are closed and cleared together, so a later dumper always opens its
                // own.
                if (out != null) {
                    try {
                        out!!.close()
                        out_self!!.close()

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    out = null
                    out_self = null
                }

            }
        }
    }
}
