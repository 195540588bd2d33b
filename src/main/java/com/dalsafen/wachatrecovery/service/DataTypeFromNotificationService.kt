/*
 * Runs as a started Android service that backs up newly added media files from the external media
 * folders into the app's backup folder. `onStartCommand` reads the "type" extra and either scans
 * once or calls `copyDataType`, which reposts a main-looper runnable that calls
 * `mediaCopyWithAllFolder` until 120 s have passed since `Constants.globalVariableTimeMilis`. Each
 * scan starts a thread that calls `getTheNewestFileOfMedia` for video and audio when their session
 * toggles are on. That method resolves the source folder for the SDK level, handles only entries
 * past a per-type count kept in `Session`, and copies today's files through
 * `copyFileToInternalStorage`. Shared state includes the instance fields, `Utils.session`, and the
 * `DataController` list that the copy steps shrink.
 */
package com.dalsafen.wachatrecovery.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.dalsafen.wachatrecovery.Util
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeoutException
import org.apache.commons.io.filefilter.WildcardFileFilter

/**
 * Only a started service, since `onBind` returns null. Its fields are written from worker threads
 * and read from the main handler, and they keep their values between scans for the life of the
 * instance.
 */
class DataTypeFromNotificationService : Service() {
    /**
     * Holds the "type" extra of the last start intent. It is null when that extra is absent.
     */
    var msgType: String? = ""
    /**
     * Set from `Util.getCurrentDate()` on each start and only printed in debug output. The date
     * comparison in `getTheNewestFileOfMedia` uses a local variable of the same name instead.
     */
    var currentDate: String? = null
    /**
     * Created on each start command. `getTheNewestFileOfMedia` reads and writes the per-type
     * counts through `session!!`, so a scan run before any start command throws and ends in its
     * outer catch.
     */
    var session: Session? = null
    var index = 0
    /**
     * Start index for the scan loop in `getTheNewestFileOfMedia`. It is overwritten only for the
     * "image", "video" and "audio" types, so a scan with any other type starts from the value left
     * by the previous scan.
     */
    var mediaCount = 0
    var runnable: Runnable? = null
    /**
     * Created while the service is constructed, so it is bound to the main looper. The runnable
     * posted from `copyDataType`'s worker thread therefore runs on the main thread.
     */
    var handler = Handler()
    /**
     * Gap between repeated checks. It starts at 1000 ms, but `mediaCopyWithAllFolder` sets it to
     * 15000 before the runnable reposts itself. Every repeat after the first run is therefore 15 s
     * apart.
     */
    var delay : Long = 1000
    var folderNameType = ""
    var destinationPath = ""
    /**
     * Collects every file accepted by `getTheNewestFileOfMedia` across all its calls. Nothing in
     * this class removes entries, so the returned list also contains files from earlier scans.
     */
    var selectedMediaFiles = ArrayList<File>()
    /**
     * Set only when the source path matches one of the branches in `copyFileToInternalStorage`. If
     * neither branch matches, the value from the previous call is reused.
     */
    var pathWithDocumentPrimary = ""
    /**
     * Written by `copyFileToInternalStorage` as the percent-encoded folder part of the document
     * URI. The local variables named `folderName` in `getTheNewestFileOfMedia` shadow this field.
     */
    var folderName = ""

    /**
     * Binding is not supported: clients can only start this service.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Returns START_NOT_STICKY and stops the service for any intent that carries an action. In
     * every other case it returns START_STICKY, including when the type is empty or an exception
     * is caught.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // Only intents without an action continue. Any action stops the service at once and
            // tells the system not to restart it.
            if (intent?.action != null) {
                Log.e("NotificationService", "onStartCommand called with null intent")
                stopSelf()
                return START_NOT_STICKY
            }
            // The instance session and `Utils.session` are separate objects built from the same
            // context. `mediaCopyWithAllFolder` reads the toggles through `Utils.session`, while
            // `getTheNewestFileOfMedia` reads the counts through this one.
            session = Session(this@DataTypeFromNotificationService)
            Utils.session = Session(this@DataTypeFromNotificationService)
            msgType = intent?.getStringExtra("type")
            // A missing or empty type schedules no work.
            if (!TextUtils.isEmpty(msgType)) {
                if (Constants.isDebug) {
                    Log.e("user_msg_type", "$msgType ----- ${DataController.getInstance()?.getMediaCount}")
                }
                if (Constants.isDebug) {
                    Log.e("tasting_step_2", "${DataController.getInstance()?.getMediaCount}")
                }
                currentDate = Util.getCurrentDate()
                if (Constants.isDebug) {
                    Log.e("testing_log_2", "DataTypeService_onCreate - $msgType")
                }
                // The "text" type runs a single scan right away, without the repeating timer.
                // Every other non-empty type goes through `copyDataType`.
                if (msgType == "text") {
                    mediaCopyWithAllFolder()
                    return START_STICKY
                }

                // A new single-thread executor is made on each start. `copyDataType` runs there,
                // and it then starts yet another thread whose only job is to post the repeating
                // runnable.
                val executor: ExecutorService = Executors.newSingleThreadExecutor()
                val handler = Handler(Looper.getMainLooper())
                executor.execute {
                    msgType?.let {
                        copyDataType(it)
                    }
                    handler.post {

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) {
                e.message?.let { Log.e("testing_log_error_2", it) }
            }
        }
        return START_STICKY
    }


    /**
     * The lock on the service instance is held only while the thread is created and started. The
     * scans themselves run later, from the main-looper runnable.
     */
    @Synchronized
    fun copyDataType(msgType: String) {
        try {
            Constants.Systeam_out_println("testing step 1 copydatatype")
            val thread: Thread =
                object : Thread() {
                    override fun run() {
                        if (Constants.isDebug) {
                            Log.e("testing_log_3", "copyDataType - ${System.currentTimeMillis()} ---- ${Constants.globalVariableTimeMilis}")
                        }
                        // A delay of 0 makes the first check run on the next pass of the main
                        // looper.
                        handler.postDelayed(object : Runnable {
                            override fun run() {

                                // `Constants.globalVariableTimeMilis` must be non-null by now.
                                // This code runs later on the main looper, outside the surrounding
                                // try. Example: with the stamp at T and the first run at T+1 s,
                                // scans run at T+1, T+16, and so on up to T+106 s. The run at
                                // T+121 s then clears every pending callback and message on this
                                // shared handler, not only this runnable.
                                if ((System.currentTimeMillis() - Constants.globalVariableTimeMilis!!) < 120000) {
                                    //calling the method that response for check the data
                                    if (Constants.isDebug) {
                                        Log.e("testing_log_4", "copyDataType_handler - ${System.currentTimeMillis() - Constants.globalVariableTimeMilis!!}")
                                    }
                                    Constants.Systeam_out_println("testing step 2 time to copy")
                                    // Starts a new thread on each tick. If a scan runs longer than
                                    // the 15 s gap, threads can overlap, but the synchronized
                                    // `getTheNewestFileOfMedia` makes their scans run one after
                                    // another.
                                    mediaCopyWithAllFolder()
                                    //continue the process
                                    handler.postDelayed(this, delay)

                                } else handler.removeCallbacksAndMessages(null)
                            }
                        }, 0)
                    }
                }
            thread.start()
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) {
                e.message?.let { Log.e("testing_log_error_3", it) }
            }
        }
    }


    /**
     * Starts a scan thread and returns at once. Images are not scanned here, even though
     * `getTheNewestFileOfMedia` has a branch for the "image" type.
     */
    fun mediaCopyWithAllFolder() {
        try {
            val thread: Thread =
                object : Thread() {
                    override fun run() {
                        Utils.createFolders("", applicationContext)
                        if (Constants.isDebug) {
                            Log.e("testing_log_5", "mediaCopyWithAllFolder - ")
                        }
                        // The backup root is passed to `getTheNewestFileOfMedia` as `filePath`.
                        // The actual copy targets are built again inside that method from
                        // `Utils.backupFolderPath`.
                        val backupAllFilePath = Utils.backupFolderPath(applicationContext).toString()
                        val destinationFile = File(backupAllFilePath)
                        Constants.Systeam_out_println("testing step 3 mediacopywithalllfolder:: backupAllFilePath =$backupAllFilePath")
                        // `Utils.session` must already be set, as `onStartCommand` does. Each
                        // toggle decides on its own whether its media type is scanned on this
                        // tick.
                        if (Utils.session!!.getVideoSettingToggle()) {
                            getTheNewestFileOfMedia(destinationFile.absolutePath, "WhatsApp Video", "", "video")
                        }
                        if (Utils.session!!.getAudioSettingToggle()) {
                            getTheNewestFileOfMedia(destinationFile.absolutePath, "WhatsApp Audio", "", "audio")
                        }
                    }
                }
            // Set before the thread starts, so the `postDelayed(this, delay)` that follows in
            // `copyDataType`'s runnable already uses 15 s.
            delay = 15000
            thread.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
            if (Constants.isDebug) {
                ex.message?.let { Log.e("Exception", it) }
            }
        }
    }


    /**
     * Lists the source folder, sorts it oldest first, and handles only indices from the stored
     * per-type count up to the end. Each accepted file is copied into the backup subfolder for its
     * type. Afterwards the folder size is stored as the new count. Example: stored video count 10
     * and 12 files now gives indices 10 and 11, then stores 12. Any exception skips the final
     * store, so the same files are tried again on the next scan. The return value is the shared
     * `selectedMediaFiles` list.
     */
    @Synchronized
    fun getTheNewestFileOfMedia(
            filePath: String?,
            whatsappFolderName: String,
            mediaKind: String,
            msgType: String,
    ): ArrayList<File> {
        try {
            var mediaPath: String
            // Below Android Q the top-level media path is tried first, and the Android/media path
            // only when that folder is missing. From Q on the order is reversed. Below Q, voice
            // subfolders use the top-level path only, with no fallback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                Constants.Systeam_out_println("testing step 5 getTheNewestFileOfMedia OS < Q se niche ")

                if (mediaKind == "voice") {
                    mediaPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/media/WhatsApp Voice Notes/" + whatsappFolderName + "/"

                } else {
                    mediaPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/media/$whatsappFolderName/"

                    val mediaFolder = File(mediaPath)
                    if (!mediaFolder.exists()) {
                        mediaPath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/" + whatsappFolderName + "/"
                    }
                }

            } else {
                Constants.Systeam_out_println("testing step 5 getTheNewestFileOfMedia OS > Q se uppar")
                if (mediaKind == "voice") {
                    mediaPath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/" + whatsappFolderName + "/"
                    val mediaFolder = File(mediaPath)
                    if (!mediaFolder.exists()) {
                        mediaPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Voice Notes/" + whatsappFolderName + "/"
                    }
                } else {
                    mediaPath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/" + whatsappFolderName + "/"
                    val mediaFolder = File(mediaPath)
                    if (!mediaFolder.exists()) {
                        mediaPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/" + whatsappFolderName + "/"
                    }
                }

            }
            Constants.Systeam_out_println("testing step 6a Main sourcePath = $mediaPath")

            val f = File(mediaPath)
            // The "*.*" wildcard matches only names that contain a dot. Below Q, dotless entries
            // such as subfolders named "Sent" or "Private" are left out. From Q on, `listFiles()`
            // returns every entry, and `copyFileToInternalStorage` filters those names out later.
            val filter: FileFilter = WildcardFileFilter("*.*")
            if (f.exists()) {
                /**
                 * It is the original Media's target directory.
                 */
                var files: Array<File>?
                files = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    f.listFiles(filter)
                } else {
                    f.listFiles()
                }
                // Sorting by last-modified time puts the newest entries last. The index window
                // past the stored count therefore holds new files only if they carry later
                // timestamps than the older ones.
                files?.sortBy { it.lastModified() }
                // `listFiles` gives null when the folder can't be read. The `!!` then throws, the
                // outer catch ends the scan, and no count is stored.
                Constants.Systeam_out_println("testing step 6a files.size = " + files!!.size)

                for (file in files) {
                    Constants.Systeam_out_println("testing step 6b all media file.absolutePath = ${file.absolutePath}")
                }
                try {
                    // If the folder shrank below the stored count, the count is lowered to the
                    // current size. Example: stored 10 and only 8 files now gives a start index of
                    // 8, so a ninth file on a later scan is picked up at index 8.
                    if (files.size > 0) {
                        if (msgType == "image") {

                            Constants.Systeam_out_println("testing step 6b only image files.size = " + files.size)
                            for (i in 0 until files.size) {
                                Constants.Systeam_out_println("testing step only image 6b files.get(i).absolutePath = ${files[i].absolutePath}")

                            }
                            if (files.size < session!!.gettotalMediaCount()) {
                                Constants.Systeam_out_println("testing step 6c files!!.size < session!!.gettotalMediaCount()")
                                Constants.Systeam_out_println("testing step 7 files!!.size = " + files.size)
                                session!!.settotalMediaCount(files.size)
                                mediaCount = session!!.gettotalMediaCount()
                                Constants.Systeam_out_println("testing step 8 session!!.gettotalMediaCount() =" + session!!.gettotalMediaCount())
                                Constants.Systeam_out_println("testing step 8a if mediaCount =$mediaCount")
                            } else {
                                Constants.Systeam_out_println("testing step 6 files!!.size < session!!.gettotalMediaCount()")
                                Constants.Systeam_out_println("testing step 7 files!!.size = " + files.size)
                                Constants.Systeam_out_println("testing step 8 session!!.gettotalMediaCount() =" + session!!.gettotalMediaCount())
                                mediaCount = session!!.gettotalMediaCount()
                                Constants.Systeam_out_println("testing step 8a else mediaCount =$mediaCount")
                            }
                        } else if (msgType == "video") {
                            // Same rule as for images, but using the separate video count.
                            if (files.size < session!!.gettotalVideoMediaCount()) {
                                session!!.settotalVideoMediaCount(files.size)
                                mediaCount = session!!.gettotalVideoMediaCount()
                            } else {
                                mediaCount = session!!.gettotalVideoMediaCount()
                            }
                        } else if (msgType == "audio") {
                            // Same rule as for images, but using the separate audio count. Voice
                            // scans pass an empty type and match none of these branches.
                            if (files.size < session!!.gettotalAudioMediaCount()) {
                                session!!.settotalAudioMediaCount(files.size)
                                mediaCount = session!!.gettotalAudioMediaCount()
                            } else {
                                mediaCount = session!!.gettotalAudioMediaCount()
                            }
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                    if (Constants.isDebug) {
                        Log.e("TAG", "Arjun getTheNewestFileOfMedia Exception : " + ex.message)
                    }
                }
                if (files!!.size > 0) {
                    Constants.Systeam_out_println("testing step 9 files!!.size > 0")
                    Constants.Systeam_out_println("testing step 9a files!!.size = " + files.size)

                    Constants.Systeam_out_println("testing step 9a for loop condition (files.lastIndex - mediaCount = ${files.lastIndex - mediaCount}")
                    Constants.Systeam_out_println("testing step 9a for loop condition (files.lastIndex = ${files.lastIndex}")
                    Constants.Systeam_out_println("testing step 9a for loop condition (fc mediaCount = $mediaCount")
                    // Only the files added since the last stored count are handled
                    for (i in mediaCount until files.size) {
                        if (Constants.isDebug) {
                            Log.e("testing_log_7","getTheNewestFileOfMedia_loop - ${files.size} ---- ${files.lastIndex - DataController.getInstance()!!.getMediaCount.size}")
                        }
                        Constants.Systeam_out_println("testing step 9b getTheNewestFileOfMedia_loop i value = $i")
                        Constants.Systeam_out_println("testing step 9bfile name = " + files[i].name)
                        Util.convertImageDate(Date(files[i].lastModified()).toString())
                        Constants.Systeam_out_println("testing step 9aaa currentDate =$currentDate")
                        Constants.Systeam_out_println("testing step 9aa mediaLastModDate =" + files[i].lastModified())
                        Constants.Systeam_out_println("testing step 9aa file name =" + files[i].name)
                        Constants.Systeam_out_println("testing step 9aa file path =" + files[i].path)
                        Constants.Systeam_out_println("testing step 9aa file absolate path =" + files[i].absolutePath)
                         if (files[i].name.startsWith("IMG") || files[i].name.startsWith("VID") || files[i].name.startsWith("AUD")) {
                            // Names are expected as prefix-yyyyMMdd-rest, so nameParts[1] is the date
                            // part. A matching name with no "-" throws here; the outer catch then
                            // ends the scan and the counts at 344 are not stored.
                            val nameParts = files[i].name.split("-").toTypedArray()
                            // Uses today's date at the time each file is checked. A name like
                            // "IMG-<yyyyMMdd>-xyz.jpg" is accepted only when its yyyyMMdd part
                            // equals the device's current date. Older files past the stored count
                            // are not copied, but they still count toward the new stored size.
                            val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                            val currentDate = sdf.format(Date())
                            Constants.Systeam_out_println("testing step 10aa file absolate path =" + currentDate + " ---- " + nameParts[1])
                            if (currentDate == nameParts[1]) {
                                Constants.Systeam_out_println("testing step 10aaa file absolate path =" + (currentDate == nameParts[1]))
                                try {
                                    // The file is added before the copy is attempted, so it stays
                                    // in the returned list whether or not the copy succeeds.
                                    selectedMediaFiles.add(files[i])
                                } catch (e: Exception) {
                                    Constants.Systeam_out_println("testing step 9a catch 365 =" + e.message)
                                }
                                val dstFullFilePath = Utils.backupFolderPath(applicationContext).toString() + "/"
                                Constants.Systeam_out_println("testing step 9b catch   =")
                                val destinationFile = File(dstFullFilePath)
                                val file = File(files[i].toString())
                                Constants.Systeam_out_println("testing step 9c catch   =")
                                // In practice the target folder follows `msgType`. "video" goes to
                                // the video subfolder, "image" to images, and any other type,
                                // including the empty one used for voice scans, to the audio
                                // subfolder.
                                if (files[i].extension == ".mp4" || msgType == "video") {
                                    val folderName = file.name
                                    val destinationFolder = destinationFile.absolutePath + "/WhatsApp Video"

                                    copyFileToInternalStorage(file, folderName, destinationFolder, "WhatsApp Video", applicationContext)
                                } else if (msgType == "image") {
                                    val folderName = file.name
                                    val destinationFolder = destinationFile.absolutePath + "/WhatsApp Images"

                                    copyFileToInternalStorage(file, folderName, destinationFolder, "WhatsApp Images", applicationContext)



                                } else {
                                    val folderName = file.name
                                    val destinationFolder = destinationFile.absolutePath + "/WhatsApp Audio"

                                    copyFileToInternalStorage(file, folderName, destinationFolder, "WhatsApp Audio", applicationContext)

                                }

                            }
                        }
                    }
                }
                // Runs only when the loop finishes without an exception. The count is set to the
                // full folder size, so these files are not handled again unless the folder later
                // shrinks.
                if (msgType == "image") {
                    session!!.settotalMediaCount(files.size)
                } else if (msgType == "video") {
                    session!!.settotalVideoMediaCount(files.size)
                } else if (msgType == "audio") {
                    session!!.settotalAudioMediaCount(files.size)
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            if (Constants.isDebug) {
                ex.message?.let { Log.e("Arjun", "testing step_Exception : $it") }
            }
        }
        return selectedMediaFiles
    }
    /**
     * Always returns "", whether it copies, skips or fails. Names ending in "Sent", "Private" or
     * ".nomedia" are dropped early. Otherwise it builds a document-URI string from a `Constants`
     * prefix plus the encoded folder name and file name, and copies the file when the target is
     * absent. It then queries that URI and may drop the first entry of the shared `DataController`
     * list.
     */
    private fun copyFileToInternalStorage(file: File, file_name: String, destinationPath: String, FolderNamee: String, context: Context): String {

        try {
            Constants.Systeam_out_println("testing step 11 inside copyFileToInternalStorage")
            if (Constants.isDebug) {
                Log.e("right_0", file.absolutePath)
            }

            try {
                Constants.Systeam_out_println("testing step 12")
                // Parsing a filesystem path as a URI makes `lastPathSegment` the last path
                // component. For example, ".../Media/X/Sent" yields "Sent".
                val pictureUri = Uri.parse(file.absolutePath)
                if ((pictureUri.lastPathSegment.toString().endsWith("Sent")) || (pictureUri.lastPathSegment.toString().endsWith("Private")) || (pictureUri.lastPathSegment.toString().endsWith(".nomedia"))) {
                    Constants.Systeam_out_println("testing step 13")
                    return ""
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        Constants.Systeam_out_println("testing step 14")
                        // These checks hard-code the /storage/emulated/0 root. For a file under
                        // any other root, neither branch runs and `pathWithDocumentPrimary` keeps
                        // its earlier value.
                        if (file.absolutePath.contains("/storage/emulated/0/WhatsApp/media/WhatsApp Voice Notes/")) {
                            // Spaces become %20 and slashes %2F. Example: "My Folder/Sub" becomes
                            // "My%20Folder%2FSub", which is then joined to the file name with a
                            // further %2F.
                            folderName = FolderNamee.replace(" ", "%20").replace("/", "%2F")
                            pathWithDocumentPrimary = Constants.postLinkVoiceNotes + folderName + "%2F" + file_name
                        } else if (file.absolutePath.contains("/storage/emulated/0/WhatsApp/media/")) {
                            folderName = FolderNamee.replace(" ", "%20").replace("/", "%2F")
                            pathWithDocumentPrimary = Constants.postLink + folderName + "%2F" + file_name
                        }

                    } else {
                        Constants.Systeam_out_println("testing step 14")
                        if (file.absolutePath.contains("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/")) {
                            folderName = FolderNamee.replace(" ", "%20").replace("/", "%2F")
                            pathWithDocumentPrimary = Constants.postLinkVoiceNotes + folderName + "%2F" + file_name
                        } else if (file.absolutePath.contains("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/")) {
                            folderName = FolderNamee.replace(" ", "%20").replace("/", "%2F")
                            pathWithDocumentPrimary = Constants.postLink + folderName + "%2F" + file_name
                        }

                    }

                    val myUri = Uri.parse(pathWithDocumentPrimary)
                    if (Constants.isDebug) {
                        println("DataTypeFromNotificationService file final name full:$file")
                    }
                    if (file.exists()) {
                        if (Constants.isDebug) {
                            println("DataTypeFromNotificationService file going for copy")
                        }
                        // The copy is attempted only when `destinationPath/file_name` does not
                        // exist yet. This keeps repeated scans from copying the same file again.
                        if (File(destinationPath, file_name).exists() == false) {
                            val copyCheck = Utils.copyFileFromWhatsApp(file, File(destinationPath))
                            if (copyCheck) {
                                Toast.makeText(context, "Copy Success!", Toast.LENGTH_SHORT)
                            }
                        }
                    }
                    Constants.Systeam_out_println("testing step 15 URI = $myUri")
                    val sourcePath = myUri.lastPathSegment!!.replace("primary:", "/storage/emulated/0/")
                    Constants.Systeam_out_println("testing step 15 URI sourceFilename = $sourcePath")
                    val sourceUri = Uri.parse(sourcePath)
                    Constants.Systeam_out_println("testing step 15 myUri = $sourceUri")
                    // A null cursor makes the `!!` throw. The generic catch below then logs it,
                    // and the counter step that follows is skipped.
                    val returnCursor: Cursor? = context.getContentResolver().query(myUri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                    returnCursor!!.moveToFirst()
                    Constants.Systeam_out_println("testing step 15 returnCursor = $returnCursor")
                    val output = File(destinationPath, file_name)
                    if (Constants.isDebug) {
                        Log.e("testing_log_9", "copyFileToInternalStorage - $output")
                    }
                    Constants.Systeam_out_println("testing step 15a output.toString() = $output")
                    // This branch runs only when the target file is still missing at this point.
                    // When the copy above has created it, the shared list is not touched.
                    if (output.exists() == false) {
                        try {
                            Constants.Systeam_out_println("testing step 15b output string  is exist = $output")
                            if (DataController.getInstance()!!.getMediaCount.size > 0) {
                                val mediaLastModDateMilisecond =Util.mediaLastModDateMilisecond(Date(file.lastModified()).toString())
                                // The first list entry is removed only for a file modified within
                                // the last 5000 ms. Example: a file changed 3 s ago removes one
                                // entry, and one changed 8 s ago removes none.
                                if (System.currentTimeMillis() - mediaLastModDateMilisecond < 5000) {
                                    Log.e("data_count before", "${DataController.getInstance()?.getMediaCount?.size}")
                                    Log.e("data_count_1 before", "${DataController.getInstance()?.getMediaCount}")
                                    DataController.getInstance()?.getMediaCount?.removeAt(0)
                                    Log.e("data_count", "${DataController.getInstance()?.getMediaCount?.size}")
                                    Log.e("data_count_1", "${DataController.getInstance()?.getMediaCount}")
                                }
                            }
                        } catch (ec: java.lang.Exception) {
                            if (Constants.isDebug) ec.message?.let { Log.e("right_9", it) }
                            ec.message?.let { Constants.Systeam_out_println("testing step 15c catch is copy = $it") }
                        }
                    } else {
                        Constants.Systeam_out_println("testing step 15b output string not exist = $output")
                    }
                }
            } catch (exception: TimeoutException) {
                exception.printStackTrace()
                if (Constants.isDebug) {
                    exception.message?.let { Log.e("testing_log_error_5", it) }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                if (Constants.isDebug) {
                    e.message?.let { Log.e("testing_log_error_6", it) }
                }
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            if (Constants.isDebug) {
                e.message?.let { Log.e("Exception", it) }
            }
        }

        return ""
    }


    /**
     * Lists `absolutePath/folderName`, then logs the modification times before and after an
     * ascending sort. It returns nothing. If that folder is missing or unreadable, `listFiles`
     * gives null, and the `!!` throws to the caller.
     */
    fun compareData(absolutePath: String, folderName: String, applicationContext: Context) {
        val destinationFullFolderPath = "$absolutePath/$folderName"
        val f = File(destinationFullFolderPath)
        val files = f.listFiles()

        for (file in files!!) {
            val lastModDate = Date(file.lastModified())
            if (Constants.isDebug) {
                Log.e("Pre sorted", "File last modified @ : $lastModDate")
            };
        }

        // Sorts in place by last-modified time, oldest first, the same order that
        // `getTheNewestFileOfMedia` uses.
        Arrays.sort(files, object : Comparator<File?> {
            override fun compare(o1: File?, o2: File?): Int {
                return java.lang.Long.compare(o1!!.lastModified(), o2!!.lastModified())
            }
        })

        for (file in files) {
            val lastModDate = Date(file.lastModified())
            if (Constants.isDebug) {
                Log.e("Pro sorted", "File last modified @ : $lastModDate")
            };
        }
    }

    /**
     * Copies every entry of one Android/media source subfolder into `destinationAbsolutePath/name`
     * through `copyFileToInternalStorage`. That step applies the name filter and the
     * skip-if-present check. The Android/media source path is used at every SDK level.
     */
    fun copyDataOfParticularFolder(destinationAbsolutePath: String, name: String, context: Context) {
        Utils.session = Session(context)
        val whatsappMediaPath = "${Environment.getExternalStorageDirectory()}/Android/media/com.whatsapp/WhatsApp/Media/"
        val sourcePath = "$whatsappMediaPath$name/"
        val sourceFolder = File(sourcePath)
        if (Constants.isDebug) {
            Log.e("PHOTO_DATE_0", sourcePath)
        }
        val destinationPath = "$destinationAbsolutePath/$name"
        if (Constants.isDebug) {
            Log.e("PHOTO_DATE_00", destinationPath)
        };

        if (sourceFolder.exists()) {
            try {
                // Only `IOException` is caught here. A null result from `listFiles` on an
                // unreadable folder throws a `NullPointerException` out to the caller.
                val sourceFiles = sourceFolder.listFiles()
                for (file in sourceFiles!!) {
                    if (Constants.isDebug) {
                        Log.e("PHOTO_DATE_1", file.absolutePath)
                    }
                    if (Constants.isDebug) {
                        Log.e("PHOTO_DATE_2", file.name)
                    };
                    copyFileToInternalStorage(file, file.name, destinationPath, name, context)
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
                if (Constants.isDebug) {
                    exception.message?.let { Log.e("image_18", it) }
                };
            }
        }
    }

    /**
     * Copies one file by channel transfer into `destination` when no file of that name exists
     * there yet, then removes the first entry of the shared `DataController` list. The list must
     * be non-null, because of the `!!`. An I/O failure leaves this method, since only
     * `ParseException` is caught.
     */
    @Throws(IOException::class)
    fun datacopied(file: File, destination: String, context: Context) {
        Utils.session = Session(context)
        val pictureUri = Uri.parse(file.absolutePath)
        if (Constants.isDebug) {
            Log.e("PHOTO_DATE_3", pictureUri.lastPathSegment.toString())
        }
        // Uses the same name filter as `copyFileToInternalStorage`: names ending in "Sent",
        // "Private" or ".nomedia" are skipped.
        if (!(pictureUri.lastPathSegment.toString().endsWith("Sent")) && !(pictureUri.lastPathSegment.toString().endsWith("Private")) && !(pictureUri.lastPathSegment.toString().endsWith(".nomedia"))) {
            try {
                val fileToCopy = File(file.absolutePath)
                val file = File(destination, fileToCopy.name)
                if (!file.exists()) {
                    if (Constants.isDebug) {
                        Log.e("image_11", fileToCopy.name)
                    }
                    if (Constants.isDebug) {
                        Log.e("image_12", file.toString())
                    }
                    val inputChannel = FileInputStream(fileToCopy).channel
                    if (Constants.isDebug) {
                        Log.e("image_15", inputChannel.toString())
                    }
                    val outputChannel = FileOutputStream(file).channel
                    if (Constants.isDebug) {
                        Log.e("image_16", outputChannel.toString())
                    }
                    // The transfer starts at position 0 of the new target file and requests the
                    // full length of the source.
                    outputChannel.transferFrom(inputChannel, 0, inputChannel.size())
                    if (Constants.isDebug) {
                        Log.e("image_17", file.toString())
                    }
                    inputChannel.close()
                    outputChannel.close()
                    // Runs only after a successful copy, so each file copied here removes at most
                    // one entry.
                    if (DataController.getInstance()!!.getMediaCount.size > 0) {
                        Log.e("data_count before", "${DataController.getInstance()!!.getMediaCount.size}")
                        Log.e("data_count_1 before", "${DataController.getInstance()!!.getMediaCount}")
                        DataController.getInstance()!!.getMediaCount.removeAt(0)
                        Log.e("data_count", "${DataController.getInstance()!!.getMediaCount.size}")
                        Log.e("data_count_1", "${DataController.getInstance()!!.getMediaCount}")
                    }
                }
            } catch (exception: ParseException) {
                exception.printStackTrace()
                if (Constants.isDebug) {
                    exception.message?.let { Log.e("image_13", it) }
                };
            }
        }
    }


    /**
     * Voice notes sit in subfolders. Each subfolder is scanned with mediaKind = "voice" and msgType "",
     * and the returned files are copied again into WhatsApp Voice Notes.
     */
    fun getVoiceSubfolders(absolutePath: String, folderName: String, applicationContext: Context) {
        val source: File

        // The source root is the voice-notes folder, picked the same way as the first choice in
        // `getTheNewestFileOfMedia`. No fallback path is tried here. If the folder is missing,
        // `listFiles()!!` throws to the caller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            source = File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/media/WhatsApp Voice Notes/")
        } else {
            source = File(Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/")
        }

        val backupAllFilePath = Utils.backupFolderPath(applicationContext).toString()
        val destinationFile = File(backupAllFilePath)
        for (listFile in source.listFiles()!!) {
            if (listFile.isDirectory) {
                // The empty `msgType` means no count is read or stored. The start index is
                // whatever `mediaCount` the last typed scan left, and that call already copies
                // accepted files into the audio subfolder. The returned list is the shared list,
                // so it also holds files from earlier scans.
                val selectedMediaFiles: List<*> = getTheNewestFileOfMedia(destinationFile.absolutePath, listFile.name, "voice", "")
                Log.e("newest_file_3", selectedMediaFiles.toString())
                for (i in selectedMediaFiles.indices) {
                    val file = File(selectedMediaFiles[i].toString())
                    val dstFullFilePathVoiceNote = destinationFile.absolutePath + "/WhatsApp Voice Notes"
                    // This second copy targets the voice-notes subfolder. Files already present
                    // there are not copied again, because of the existence check in
                    // `copyFileToInternalStorage`.
                    copyFileToInternalStorage(file, file.name, dstFullFilePathVoiceNote, listFile.name, applicationContext)
                }
                Log.e("folder_list_name", listFile.name)
            }
        }
    }

    /**
     * Copies one named voice-note subfolder from the Android/media source into a fixed folder
     * under Android/media, at every SDK level. The target folder is not created here. If it is
     * missing, each per-file copy fails inside `datacopiedforVoice` and is logged there.
     */
    fun copyDataIntoVoiceFolder(name: String, applicationContext: Context) {
        val source_folder = "${Environment.getExternalStorageDirectory()}/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/"
        val sourcePath = "$source_folder$name/"
        val sourceVoice = File(sourcePath)

        val destination_folder_voiceNote = "${Environment.getExternalStorageDirectory()}/Android/media/com.whatsappNoti/WhatsApp Voice Notes/"
        val destinationVoice = File(destination_folder_voiceNote)

        if (sourceVoice.exists()) {
            try {
                val sourceFiles = sourceVoice.listFiles()
                for (file in sourceFiles!!) {
                    if (Constants.isDebug) {
                        Log.e("PHOTO_DATE_1", file.absolutePath)
                    }
                    if (Constants.isDebug) {
                        Log.e("PHOTO_DATE_2", file.name)
                    };
                    datacopiedforVoice(file, sourceVoice, destinationVoice, applicationContext)
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
                if (Constants.isDebug) {
                    exception.message?.let { Log.e("image_18", it) }
                };
            }
        }
    }

    /**
     * Copies one voice file into `destination` only if its last-modified time is later than the
     * date stored in the session and no file of that name exists there. The time is taken from
     * `Util.convertToCustomFormat`. Both values are parsed with "dd-MM-yyyy hh:mm:ss". A parse
     * failure skips only this file, and any other exception is logged by the outer catch.
     */
    fun datacopiedforVoice(file: File, source: File, destination: File, applicationContext:Context) {
        try {
            Utils.session = Session(applicationContext)
            val pictureUri = Uri.parse(file.absolutePath)
            if (Constants.isDebug) {
                Log.e("PHOTO_DATEe_3", pictureUri.lastPathSegment.toString())
            }
            if ((pictureUri.lastPathSegment.toString().endsWith("Sent")) || (pictureUri.lastPathSegment.toString().endsWith("Private")) || (pictureUri.lastPathSegment.toString().endsWith(".nomedia"))) {
                // Sent, private and .nomedia entries are skipped
            } else {
                val day = file.lastModified()
                val date = Date(day)
                if (Constants.isDebug) {
                    Log.e("imagee_10", date.toString() + "----------" + Utils.session!!.getcurrentDate())
                }
                // The file time and the session date must both match this pattern. If either
                // string does not, `parse` throws `ParseException`, and nothing is copied for this
                // file.
                val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                var fileDate = Date()
                var currentDate = Date()
                try {
                    fileDate = sdf.parse(Util.convertToCustomFormat(date.toString()))!!
                    currentDate = sdf.parse(Utils.session!!.getcurrentDate())!!
                    // The check is strict: a file stamped exactly at the stored session time is
                    // not copied.
                    if (fileDate.after(currentDate)) {
                        if (Constants.isDebug) {
                            Log.e("data_show_grt_1", "Dated : " + Util.convertToCustomFormat(date.toString()))
                        }
                        val fileToCopy = File(file.absolutePath)
                        val localDestination = File(destination, fileToCopy.name)
                        if (!localDestination.exists()) {
                            if (Constants.isDebug) {
                                Log.e("imagee_11", fileToCopy.name)
                            }
                            if (Constants.isDebug) {
                                Log.e("imagee_12", localDestination.toString())
                            }
                            val inputChannel = FileInputStream(fileToCopy).channel
                            if (Constants.isDebug) {
                                Log.e("imagee_15", inputChannel.toString())
                            }
                            val outputChannel = FileOutputStream(localDestination).channel
                            if (Constants.isDebug) {
                                Log.e("imagee_16", outputChannel.toString())
                            }
                            outputChannel.transferFrom(inputChannel, 0, inputChannel.size())
                            if (Constants.isDebug) {
                                Log.e("imagee_17", localDestination.toString())
                            }
                            inputChannel.close()
                            outputChannel.close()
                        }
                    }
                } catch (exception: ParseException) {
                    exception.printStackTrace()
                    if (Constants.isDebug) {
                        exception.message?.let { Log.e("imagee_13", it) }
                    }
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) {
                e.message?.let { Log.e("Exception", it) }
            }
        }

    }
}
