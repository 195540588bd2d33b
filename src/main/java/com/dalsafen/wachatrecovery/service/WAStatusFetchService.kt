/*
 * Backs up media from a messaging app's media folders into subfolders of Utils.backupFolderPath in
 * two ways: a one-off sweep on every start command, and FileObserver watches that copy files as
 * they are written. onStartCommand picks the sweep route by API level. On API 29 with the legacy
 * media folder present, and below API 29, it runs executeXxxOld jobs that read the Common
 * directories through java.io.File and copy with copyDataBelow10 or copyStatusDataBelow10.
 * Otherwise executeNew walks the first persisted document tree and copies with copyMediaFiles or
 * the imagesFetch, videosFetch and documentsFetch coroutines. Every category is gated by its
 * Session toggle, and most sweeps keep only files last modified today. Observer events go to
 * dataPassForCopy, and session is assigned only in onStartCommand, so callbacks and sweeps rely on
 * a start command having run.
 */
package com.dalsafen.wachatrecovery.service

import android.app.Service
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile

import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.model.Status
import com.dalsafen.wachatrecovery.utils.Common
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.SingleMediaScanner
import com.dalsafen.wachatrecovery.utils.Utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

/**
 * A started, unbound service. Its work begins in onCreate and in each onStartCommand. Its copies
 * land under Utils.backupFolderPath(applicationContext), one subfolder per category. The exception
 * is copyFile, which writes to a folder under Downloads.
 */
class WAStatusFetchService : Service() {
    /**
     * Application context, set in onCreate and again on every onStartCommand. dataPassForCopy and
     * the voice-note branch of executeNew read it for toasts and copies.
     */
    var ctx: Context? = null
    /**
     * Observer for the images folder. Each start* call builds a new FileObserver and overwrites
     * this field, and onDestroy stops only what the field holds at that moment. The five fields
     * below follow the same rule for video, audio, documents, voice notes and statuses.
     */
    var fileObserver: FileObserver? = null
    var fileObservervideo: FileObserver? = null
    var fileObserverAudio: FileObserver? = null
    var fileObserverdoc: FileObserver? = null
    var fileObserverVoice: FileObserver? = null
    var fileObserverStatus: FileObserver? = null
    /**
     * Holds the per-category on/off settings. It is assigned only in onStartCommand, while
     * observer callbacks and executeNew dereference it with !!, so they need a start command to
     * have run first.
     */
    var session: Session? = null
    /**
     * Absolute watch targets for the observers, fixed to the primary storage root. onEvent builds
     * the path of the file to copy from Environment.getExternalStorageDirectory() plus the same
     * suffix. The watched folder and the file read therefore agree only while that root is
     * /storage/emulated/0.
     */
    private val imagePath =
        "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images/"
    private val videoPath =
        "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/"
    private val statusPath =
        "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/"
    private val audioPath =
        "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Audio/"
    private val documentPath =
        "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Documents/"
    private val voicePath =
        "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/"

    /**
     * Returning null refuses binding, so clients can only start this service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Observers start here before any onStartCommand. An event that arrives before the first start
     * command reaches onEvent while session is still null.
     */
    override fun onCreate() {
        super.onCreate()
        ctx = applicationContext
        startWAImagesMonitoring()
        startWAVideoMonitoring()
        startWADocumentMonitoring()
        startWAAudioMonitoring()
        startWAVoiceMonitoring()
        startWAStatusMonitoring()
    }

    /**
     * Chooses the sweep route by API level, then rebuilds all six observers. Each execute* call
     * submits its work to its own new single-thread executor and returns at once. The categories
     * therefore run concurrently, and the call order below does not order their copying.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ctx = applicationContext
        try {
            session = Session(applicationContext)
            // On API 29 the legacy media folder under the storage root decides the route. If it is
            // present, the Common directories are read with plain java.io.File access; if it is
            // absent, the document-tree route in executeNew is used.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                val wa_path =
                    Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/"
                if (File(wa_path).exists()) {
                    // A category runs only when its Common directory exists and its Session toggle
                    // is on. A missing folder or a false toggle skips just that category.
                    if (Common.STATUS_DIRECTORY.exists()) {
                        if (session!!.getStatusSettingToggle()) {
                            executeOld()
                        }
                    }
                    if (Common.DOCUMENT_DIRECTORY.exists()) {
                        if (session!!.getDocumentSettingToggle()) {
                            executeDocumentOld()
                        }
                    }
                    if (Common.IMAGES_DIRECTORY.exists()) {
                        if (session!!.getImageSettingToggle()) {
                            executeImageOld()
                        }
                    }
                    if (Common.VIDEO_DIRECTORY.exists()) {
                        if (session!!.getVideoSettingToggle()) {
                            executeVideoOld()
                        }
                    }
                    if (Common.Audio_DIRECTORY.exists()) {
                        if (session!!.getAudioSettingToggle()) {
                            executeAudioOld()
                        }
                    }
                    if (Constants.isDebug)
                        Log.e("voice_folder_0", "voice notes - " + Common.VOICE_DIRECTORY.exists())
                    if (Common.VOICE_DIRECTORY.exists()) {
                        if (session!!.getVoiceSettingToggle()) {
                            if (Constants.isDebug)
                                Log.e("voice_folder_0_0", "voice notes")
                            executeVoiceOld()
                        }
                    }
                } else {
                    // With no legacy folder on API 29, the sweep falls back to the granted
                    // document tree, as on later versions.
                    executeNew()
                }

            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // Above API 29 the sweep always goes through the persisted document tree, whether
                // or not any file-path folder exists.
                executeNew()
            } else {
                // Below API 29 the same per-category file-path checks run as in the API 29 legacy
                // case.
                if (Common.STATUS_DIRECTORY.exists()) {
                    if (session!!.getStatusSettingToggle()) {
                        executeOld()
                    }
                }
                if (Common.DOCUMENT_DIRECTORY.exists()) {
                    if (session!!.getDocumentSettingToggle()) {
                        executeDocumentOld()
                    }
                }
                if (Common.IMAGES_DIRECTORY.exists()) {
                    if (session!!.getImageSettingToggle()) {
                        executeImageOld()
                    }
                }
                if (Common.VIDEO_DIRECTORY.exists()) {
                    if (session!!.getVideoSettingToggle()) {
                        executeVideoOld()
                    }
                }
                if (Common.Audio_DIRECTORY.exists()) {
                    if (session!!.getAudioSettingToggle()) {
                        executeAudioOld()
                    }
                }
                if (Constants.isDebug)
                    Log.e("voice_folder_0", "voice notes - " + Common.VOICE_DIRECTORY.exists())
                if (Common.VOICE_DIRECTORY.exists()) {
                    if (session!!.getVoiceSettingToggle()) {
                        if (Constants.isDebug)
                            Log.e("voice_folder_0_0", "voice notes")
                        executeVoiceOld()
                    }
                }
            }
            if (Constants.isDebug)
                Log.e("WA_fetch_media_0", "on_command")
            // New observers replace the ones created in onCreate or by an earlier start command.
            // The earlier objects are not stopped at this point.
            startWAImagesMonitoring()
            startWAVideoMonitoring()
            startWAAudioMonitoring()
            startWADocumentMonitoring()
            startWAVoiceMonitoring()
            startWAStatusMonitoring()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The base Service implementation returns START_STICKY for current target SDKs. The system
        // may therefore recreate the service after killing it and call this method again with a
        // null intent.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Rebuilds DataController's statusList from today's files in Common.STATUS_DIRECTORY and
     * copies each one into the backup "Statuses" folder. All of this runs on a fresh executor
     * thread, so the list is cleared and refilled off the main thread.
     */
    private fun executeOld() {
        Executors.newSingleThreadExecutor().execute {
            val handler = Handler(Looper.getMainLooper())
            val files: Array<File> = Common.STATUS_DIRECTORY.listFiles()
            if (Constants.isDebug)
                Log.e("status_step_0", Common.STATUS_DIRECTORY.exists().toString())
            // Clearing first means the list holds only this sweep's statuses. executeDocumentOld
            // and executeVideoOld clear the same list, so when sweeps overlap, whichever clears
            // last decides what survives.
            DataController.getInstance()!!.statusList.clear()
            if (files.size != 0) {
                if (Constants.isDebug)
                    Log.e("status_step_1", files.size.toString())
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val date = Date()
                val todayDate = dateFormat.format(date)
                // Arrays.sort on File compares paths, so entries are processed in alphabetical
                // order of name within the directory.
                Arrays.sort(files)
                for (file in files) {
                    // Names are matched by substring: any name containing ".nomedia", "Sent" or
                    // "Private" is skipped, so "Sentinel.jpg" would be skipped as well. The date
                    // test compares local-calendar yyyyMMdd strings, so a file modified at 23:50
                    // the day before fails even if it is ten minutes old.
                    if (!(file.name.contains(".nomedia") || file.name.contains(
                            "Sent"
                        ) || file.name.contains("Private")) &&
                        todayDate == convertDate(file.lastModified(), "yyyyMMdd")
                    ) {
                        if (Constants.isDebug)
                            Log.e("status_step_2", file.name)
                        val status = Status(file, file.name, file.absolutePath, false)
                        if (Constants.isDebug)
                            Log.e("status_step_4", status.path!!.toString())
                        DataController.getInstance()!!.statusList.add(status)
                        // Each sweep overwrites any backup of the same name, with no existence or
                        // length check.
                        copyStatusDataBelow10(
                            status,
                            applicationContext,
                            "Statuses"
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs the same scan as executeOld over Common.DOCUMENT_DIRECTORY. Matches go to
     * DataController.documentList and are copied by copyDataBelow10 into the backup subfolder
     * given as its third argument.
     */
    private fun executeDocumentOld() {
        Executors.newSingleThreadExecutor().execute {
            val handler = Handler(Looper.getMainLooper())
            val files: Array<File> = Common.DOCUMENT_DIRECTORY.listFiles()

            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val date = Date()
            val todayDate = dateFormat.format(date)
            // Only statusList is cleared here. documentList, which this method appends to, is
            // never cleared in this file, so every sweep adds today's files to it again.
            DataController.getInstance()!!.statusList.clear()
            if (files.size > 0) {
                Arrays.sort(files)
                for (file in files) {
                    if (!(file.name.contains(".nomedia") || file.name.contains(
                            "Sent"
                        ) || file.name.contains("Private")) &&
                        todayDate == convertDate(file.lastModified(), "yyyyMMdd")
                    ) {
                        val imageModel =
                            ImageModel(file, file.name, file.absolutePath, false, false)
                        if (Constants.isDebug)
                            Log.e("StatusDemoAdapter_3", imageModel.path!!.toString())
                        DataController.getInstance()!!.documentList.add(imageModel)
                        copyDataBelow10(
                            imageModel,
                            applicationContext,
                            "WhatsApp Documents"
                        )
                    }
                }
            }
        }
    }

    /**
     * Image sweep with the same name and date filter and the same copy as documents. It also
     * appends to documentList and clears no list.
     */
    private fun executeImageOld() {
        Executors.newSingleThreadExecutor().execute {
            if (Constants.isDebug)
                Log.e("image_old_media_1", "image_old")
            val handler = Handler(Looper.getMainLooper())
            val files: Array<File> = Common.IMAGES_DIRECTORY.listFiles()
            if (files.size > 0) {
                Arrays.sort(files)
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val date = Date()
                val todayDate = dateFormat.format(date)
                for (file in files) {
                    if (!(file.name.contains(".nomedia") || file.name.contains(
                            "Sent"
                        ) || file.name.contains("Private")) &&
                        todayDate == convertDate(file.lastModified(), "yyyyMMdd")
                    ) {
                        val imageModel =
                            ImageModel(file, file.name, file.absolutePath, false, false)
                        if (Constants.isDebug)
                            Log.e("StatusDemoAdapter_3", imageModel.path!!.toString())
                        DataController.getInstance()!!.documentList.add(imageModel)
                        copyDataBelow10(
                            imageModel,
                            applicationContext,
                            "WhatsApp Images"
                        )
                    }
                }
            }
        }
    }

    /**
     * Video sweep: clears statusList as executeOld does, then appends matches to documentList and
     * copies them.
     */
    private fun executeVideoOld() {
        Executors.newSingleThreadExecutor().execute {
            if (Constants.isDebug)
                Log.e("WA_fetch_media_1", "image_old")
            val handler = Handler(Looper.getMainLooper())
            val files: Array<File> = Common.VIDEO_DIRECTORY.listFiles()
            DataController.getInstance()!!.statusList.clear()
            if (files.size > 0) {
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val date = Date()
                val todayDate = dateFormat.format(date)
                Arrays.sort(files)
                for (file in files) {
                    if (!(file.name.contains(".nomedia") || file.name.contains(
                            "Sent"
                        ) || file.name.contains("Private")) &&
                        todayDate == convertDate(file.lastModified(), "yyyyMMdd")
                    ) {

                        val imageModel =
                            ImageModel(file, file.name, file.absolutePath, false, false)
                        if (Constants.isDebug)
                            Log.e("StatusDemoAdapter_3", imageModel.path!!.toString())
                        DataController.getInstance()!!.documentList.add(imageModel)
                        copyDataBelow10(
                            imageModel,
                            applicationContext,
                            "WhatsApp Video"
                        )
                    }
                }
            }
        }
    }

    /**
     * Audio sweep: only the three name substrings are filtered. todayDate plays no part, so every
     * remaining audio file is copied again on each sweep.
     */
    private fun executeAudioOld() {
        Executors.newSingleThreadExecutor().execute {
            if (Constants.isDebug)
                Log.e("WA_fetch_media_1", "image_old")
            val handler = Handler(Looper.getMainLooper())
            val files: Array<File> = Common.Audio_DIRECTORY.listFiles()
            if (files.size > 0) {
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val date = Date()
                val todayDate = dateFormat.format(date)
                Arrays.sort(files)
                for (file in files) {
                    // Audio files are copied regardless of their date
                    if (!(file.name.contains(".nomedia") || file.name.contains(
                            "Sent"
                        ) || file.name.contains("Private"))
                    ) {
                        val imageModel =
                            ImageModel(file, file.name, file.absolutePath, false, false)
                        if (Constants.isDebug)
                            Log.e("StatusDemoAdapter_3", imageModel.path!!.toString())
                        DataController.getInstance()!!.documentList.add(imageModel)
                        copyDataBelow10(
                            imageModel,
                            applicationContext,
                            "WhatsApp Audio"
                        )
                    }
                }
            }
        }
    }

    /**
     * Sweeps Common.VOICE_DIRECTORY. Its subfolders hold the notes, and each subfolder is copied
     * file by file into the backup voice-notes folder.
     */
    private fun executeVoiceOld() {
        Executors.newSingleThreadExecutor().execute {
            if (Constants.isDebug)
                Log.e("voice_folder_1", "image_old")
            val handler = Handler(Looper.getMainLooper())
            val files: Array<File> = Common.VOICE_DIRECTORY.listFiles()
            if (Constants.isDebug)
                Log.e("voice_folder_2", "" + files.size)
            if (files.size > 0) {
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val date = Date()
                val todayDate = dateFormat.format(date)
                // Descending path order means the scan starts with the entry whose name sorts
                // last.
                Arrays.sort(files, Collections.reverseOrder())
                for (file in files) {
                    if (Constants.isDebug)
                        Log.e("voice_folder_3", "" + file.path)
                    if (!(file.name.contains(".nomedia") || file.name.contains(
                            "Sent"
                        ) || file.name.contains("Private"))
                    ) {
                        // Voice notes are stored in per-week subfolders
                        if (file.isDirectory) {
                            if (Constants.isDebug)
                                Log.e("voice_folder_4", "" + file.path)
                            // Every file in a subfolder is copied, with no name or date filter.
                            // Voice notes are not added to any DataController list.
                            val voiceNotes = file.listFiles()!!
                            for (i in voiceNotes.indices) {
                                if (Constants.isDebug)
                                    Log.e("voice_folder_5", voiceNotes[i].path.toString())
                                val imageModel =
                                    ImageModel(
                                        voiceNotes[i],
                                        voiceNotes[i].name,
                                        voiceNotes[i].absolutePath,
                                        false,
                                        false
                                    )
                                copyDataBelow10(
                                    imageModel,
                                    this@WAStatusFetchService,
                                    "WhatsApp Voice Notes"
                                )
                            }
                        }
                        // The day check runs after the copy. The first entry whose last-modified
                        // day isn't today is still copied, and then the whole job ends. Example:
                        // subfolders A, B, C are visited as C, B, A, and only C was modified
                        // today. C and B are copied, A is never reached.
                        if (todayDate != convertDate(file.lastModified(), "yyyyMMdd")) return@execute
                    }
                }
            }
        }
    }

    // Walks the WhatsApp media tree granted through the storage access framework
    private fun executeNew() {
        // Only the submission sits inside this try. Exceptions thrown inside the executor lambda,
        // such as from its !! calls, end that background task and are not caught here.
        try {
            if (Constants.isDebug)
                Log.e("WA_fetch_media_2", "on_command")
            Executors.newSingleThreadExecutor().execute {
                val handler = Handler(Looper.getMainLooper())
                // Only the first persisted tree grant is used. With no grants the sweep does
                // nothing, and with several the others are ignored.
                val persistedUriPermissions: List<UriPermission> =
                    contentResolver.persistedUriPermissions
                if (persistedUriPermissions.size == 0) {
                    return@execute
                }
                val treeUri: DocumentFile =
                    DocumentFile.fromTreeUri(
                        this@WAStatusFetchService,
                        persistedUriPermissions[0].uri
                    )!!
                // statusList is cleared even though this method adds nothing to it. Status copies
                // on this route go straight to the backup folder.
                DataController.getInstance()!!.statusList.clear()
                // Each top-level child is matched by name substring against the categories in the
                // order below. The name is read with !!, so a child without a name throws and ends
                // the task.
                for (file in treeUri.listFiles()) {
                    if (Constants.isDebug)
                        Log.e("WA_fetch_media_2.1", file.name!!)
                    if (file.name!!.contains("WhatsApp Images") && session!!.getImageSettingToggle()) {
                        // todayDate is fixed before the coroutine starts, so a fetch still running
                        // past midnight keeps using the sweep's day.
                        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                        val date = Date()
                        val todayDate = dateFormat.format(date)
                        if (Constants.isDebug)
                            Log.e("WA_fetch_media_3_image", "WA images coming in fun")
                        // Today's files of the folder are copied one by one into
                        // <backup>/<this folder's name>.
                        CoroutineScope(Dispatchers.IO).launch {
                            // Each launch uses a new CoroutineScope on Dispatchers.IO that nothing
                            // in this class cancels, so the fetch can carry on after onDestroy.
                            imagesFetch(file, todayDate, this@WAStatusFetchService)
                        }
                    } else if (file.name!!.contains(".Statuses") && session!!.getStatusSettingToggle()) {
                        // Statuses are read in reverse listing order. The index runs from size-1
                        // down to 0 and visits every entry, unlike the voice and audio loops,
                        // which can stop early.
                        val listFiles = file.listFiles()
                        if (listFiles.size == 0) {
                        } else {
                            var i = listFiles.size - 1
                            while (true) {

                                // An entry is copied only if its name has none of the three
                                // substrings and its local yyyyMMdd equals today's. Today's date
                                // is formatted again for each entry, so a sweep that crosses
                                // midnight can change which day counts.
                                if (!(listFiles[i].name!!.contains(".nomedia") || listFiles[i].name!!.contains(
                                        "Sent"
                                    ) || (listFiles[i].name!!.contains("Private")) ||
                                            SimpleDateFormat(
                                                "yyyyMMdd",
                                                Locale.getDefault()
                                            ).format(Date())
                                        != convertDate(listFiles[i].lastModified(), "yyyyMMdd")
                                            )
                                ) {
                                    if (Constants.isDebug)
                                        Log.e(
                                            "WA_fetch_media_4_status",
                                            listFiles[i].uri.toString()
                                        )
                                    val imageModel = ImageModel(listFiles[i])
                                    // Each matching status goes to backup/"Statuses"/<display
                                    // name> through copyMediaFiles.
                                    copyMediaFiles(
                                        imageModel,
                                        applicationContext,
                                        "WA Document Saver",
                                        "Statuses"
                                    )
                                }
                                if (--i < 0) {
                                    break
                                }
                            }
                        }
                    } else if (file.name!!.contains("WhatsApp Documents") && session!!.getDocumentSettingToggle()) {
                        // The whole documents folder is handed to documentsFetch on an IO
                        // coroutine, which does the filtering and copying.
                        val listFiles = file.listFiles()
                        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                        val date = Date()
                        val todayDate = dateFormat.format(date)
                        CoroutineScope(Dispatchers.IO).launch {
                            documentsFetch(file, todayDate, this@WAStatusFetchService)
                        }
                    } else if (file.name!!.contains("WhatsApp Voice Notes") && session!!.getVoiceSettingToggle()) {
                        // Entries are visited from last to first. Each subfolder's notes are all
                        // copied into backup/<this folder's name>.
                        val listFiles = file.listFiles()
                        var i = listFiles.size - 1
                        if (i >= 0) {
                            while (true) {
                                if (!(listFiles[i].name!!.contains(".nomedia") || listFiles[i].name!!.contains(
                                        "Sent"
                                    ) || listFiles[i].name!!.contains("Private"))
                                ) {
                                    if (listFiles[i].isDirectory) {
                                        val voiceNotes = listFiles[i].listFiles()
                                        if (voiceNotes.size > 0) {
                                            for (j in voiceNotes.indices) {
                                                if (Constants.isDebug)
                                                    Log.e(
                                                        "WA_fetch_media_4_voice",
                                                        voiceNotes[j].uri.toString()
                                                    )
                                                if (Constants.isDebug) {
                                                    Log.e(
                                                        "Voice_url_1",
                                                        voiceNotes[j].uri.toString()
                                                    )
                                                    // The duration lookup runs only in debug builds and
                                                    // only for logging. It reads metadata through the
                                                    // content resolver once per note.
                                                    val duration = getTimeFromUri(
                                                        voiceNotes[j].uri,
                                                        this@WAStatusFetchService
                                                    )
                                                    Log.e("Voice_url_", duration)
                                                }
                                                val todayDate = SimpleDateFormat(
                                                    "yyyyMMdd",
                                                    Locale.getDefault()
                                                ).format(Date())
                                                val imageModel =
                                                    ImageModel(
                                                        voiceNotes[j]
                                                    )
                                                // Each note is appended to allVoiceDataController,
                                                // which this file never clears, and then copied. On
                                                // API 30+ copyMediaFiles skips a note whose backup
                                                // name already exists.
                                                DataController.getInstance()!!.allVoiceDataController.add(
                                                    imageModel
                                                )
                                                copyMediaFiles(
                                                    imageModel,
                                                    ctx!!,
                                                    "WA Voice Saver",
                                                    file.name!!
                                                )
                                            }
                                        }
                                    }
                                    // After an entry's notes are copied, the loop stops if that
                                    // entry was last modified on an earlier day. Example: entries
                                    // listed X, Y, Z are visited Z, Y, X. If Z is from today and Y
                                    // from yesterday, Z and Y are copied and X is not.
                                    if (SimpleDateFormat(
                                            "yyyyMMdd",
                                            Locale.getDefault()
                                        ).format(Date())
                                        != convertDate(listFiles[i].lastModified(), "yyyyMMdd")
                                    ) break
                                }
                                // An entry that matches a skip substring bypasses the day check,
                                // so it never stops the loop.
                                if (--i < 0) break
                            }
                        }
                    } else if (file.name!!.contains("WhatsApp Video") && session!!.getVideoSettingToggle()) {
                        // Videos go to videosFetch on an IO coroutine with the sweep's todayDate.
                        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                        val date = Date()
                        val todayDate = dateFormat.format(date)
                        CoroutineScope(Dispatchers.IO).launch {
                            videosFetch(file, todayDate, this@WAStatusFetchService)
                        }
                    } else if (file.name!!.contains("WhatsApp Audio") && session!!.getAudioSettingToggle()) {
                        // The loop visits entries last to first and breaks at the first unfiltered
                        // entry not modified today, before copying it. Only the run of today's
                        // files at the end of the listing is copied. Example: for a listing P, Q,
                        // R where R and Q are from today and P is older, R and Q are copied and
                        // the loop stops at P.
                        val listFiles = file.listFiles()
                        var i = listFiles.size - 1
                        if (i >= 0) {
                            while (true) {
                                if (!(listFiles[i].name!!.contains(".nomedia") || listFiles[i].name!!.contains(
                                        "Sent"
                                    ) || listFiles[i].name!!.contains("Private"))
                                ) {
                                    if (Constants.isDebug)
                                        Log.e("Image_url_", listFiles[i].uri.toString())
                                    if (SimpleDateFormat(
                                            "yyyyMMdd",
                                            Locale.getDefault()
                                        ).format(Date())
                                        != convertDate(listFiles[i].lastModified(), "yyyyMMdd")
                                    ) break
                                    if (Constants.isDebug)
                                        Log.e(
                                            "WA_fetch_media_4_audio",
                                            listFiles[i].uri.toString()
                                        )
                                    // The backup path is backup/<audio folder name>/<display
                                    // name>, the same layout used for voice notes.
                                    val imageModel = ImageModel(listFiles[i])
                                    copyMediaFiles(
                                        imageModel,
                                        this@WAStatusFetchService,
                                        "WA Audio Saver",
                                        file.name!!
                                    )
                                }
                                if (--i < 0) break
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Formats a media duration as HH:MM:SS. The metadata string is parsed as milliseconds; the
     * minutes part drops the whole hours, and the seconds part drops the whole minutes. Example:
     * 3,725,000 ms gives 1 hour, 62-60 = 2 minutes and 3725-3720 = 5 seconds, so "01:02:05". Any
     * failure, including missing duration metadata hitting time!!, returns "".
     */
    fun getTimeFromUri(path: Uri, waStatusFetchService: WAStatusFetchService): String {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(waStatusFetchService, path)
            val time =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val durationMillis = time!!.toLong()

            // The format uses the default locale, and the hours field is not capped, so 100 hours
            // or more prints three digits.
            return java.lang.String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(durationMillis),
                TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        durationMillis
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(durationMillis)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Formats a millisecond timestamp with the given pattern in the default time zone and locale.
     * A new SimpleDateFormat is built on every call, so the executor threads and coroutines here
     * never share one. SimpleDateFormat is not thread-safe.
     */
    fun convertDate(dateInMilliseconds: Long, dateFormat: String?): String {
        return SimpleDateFormat(dateFormat).format(Date(dateInMilliseconds))
    }

    /**
     * Copies a Status into the Recovered Status folder under Downloads. On API 29+ it skips a name
     * that already exists there; otherwise it inserts a MediaStore row and streams into it. Below
     * API 29 it copies the plain file and starts a media scan.
     */
    fun copyFile(status: Status, context: Context, sourceFolderName: String) {
        try {
            val fileFolder = File(
                (Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).toString()
                        + File.separator
                        + "WAMediaFiles/" + File.separator + "Recovered Status")
            )
            // A failed mkdirs only shows a toast. The method carries on, and the copy below
            // decides the outcome.
            if (!fileFolder.exists()) {
                if (!fileFolder.mkdirs()) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
            val name = status.documentFile!!.name!!
            var destinationPath = File(fileFolder.toString() + File.separator + name)
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    destinationPath = File(
                        (Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                        ).toString()
                                + File.separator
                                + "WAMediaFiles/" + File.separator + "Recovered Status" + File.separator + name)
                    )
                    if (Constants.isDebug)
                        Log.e("file_path_status_1", destinationPath.path)
                    // The existence check uses the plain file path, so a name already present in
                    // the target folder is not inserted a second time.
                    if (destinationPath.exists()) {
                        if (Constants.isDebug)
                            Log.e("file_path_status_2", destinationPath.path)
                        return
                    }
                    // MediaStore places the new item at RELATIVE_PATH under DISPLAY_NAME, so no
                    // direct file write is needed on this branch.
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + "/WAMediaFiles/Recovered Status"
                    )
                    val uri: Uri
                    if (Constants.isDebug)
                        Log.e("file_path_status_2.1", status.isVideo.toString() + " -- " + status.isAudio.toString())
                    // The collection follows the flags. isVideo wins over isAudio, and anything
                    // else is inserted as an image with a wildcard MIME type.
                    if (status.isVideo) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*")
                        uri = context.contentResolver.insert(
                            MediaStore.Video.Media.getContentUri(
                                MediaStore.VOLUME_EXTERNAL_PRIMARY
                            ), values
                        )!!
                    } else if (status.isAudio) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
                        uri = context.contentResolver.insert(
                            MediaStore.Audio.Media.getContentUri(
                                MediaStore.VOLUME_EXTERNAL_PRIMARY
                            ), values
                        )!!
                    } else {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*")
                        uri = context.contentResolver.insert(
                            MediaStore.Images.Media.getContentUri(
                                MediaStore.VOLUME_EXTERNAL_PRIMARY
                            ), values
                        )!!
                    }
                    if (Constants.isDebug)
                        Log.e("file_path_status_3", uri.path.toString())
                    // The source is read through the document URI, not status.file, so this branch
                    // needs status.documentFile to be set.
                    val inputStream = context.contentResolver.openInputStream(status.documentFile!!.uri)
                    if (Constants.isDebug)
                        Log.e("file_path_status_4", uri.path.toString())
                    val outputStream = context.contentResolver.openOutputStream(uri)
                    if (Constants.isDebug)
                        Log.e("file_path_status_5", uri.path.toString())
                    IOUtils.copy(inputStream, outputStream)
                    if (Constants.isDebug)
                        Log.e("file_path_status_6", uri.path.toString())
                } else {
                    // Below API 29 the source is status.file. The copy is stamped with the current
                    // time as its last-modified time, and SingleMediaScanner is given the target
                    // folder.
                    FileUtils.copyFile(status.file, destinationPath)
                    destinationPath.setLastModified(System.currentTimeMillis())
                    SingleMediaScanner(context, fileFolder)
                    FileProvider.getUriForFile(
                        context,
                        "a.example.statusdownloader.provider",
                        File(destinationPath.absolutePath)
                    )
                }
            } catch (e: IOException) {
                if (Constants.isDebug)
                    Log.e("folder_creation_error_st", e.message!!)
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (Constants.isDebug)
                Log.e("folder_creation_error_st", e.message!!)
            e.printStackTrace()
        }
    }

    /**
     * Copies one document-tree file into backup/<sourceFolderName>/<display name>. On API 30+ it
     * streams from the document URI and leaves an existing backup of that name alone, whatever its
     * size. On API 29 and below it reads status.path as a plain file and overwrites.
     */
    internal fun copyMediaFiles(
        status: ImageModel,
        context: Context,
        folderName: String,
        sourceFolderName: String
    ) {
        try {

            val backup_path = Utils.backupFolderPath(applicationContext).toString()
            val backupFolder = File(backup_path + File.separator + sourceFolderName)

            if (Constants.isDebug)
                Log.e("WA_fetch_media_6", backupFolder.absolutePath)
            if (Constants.isDebug)
                Log.e("WA_fetch_media_7", backupFolder.exists().toString())
            if (Constants.isDebug)
                Log.e("WA_fetch_media_8", sourceFolderName)
            if (!backupFolder.exists()) {
                if (!backupFolder.mkdirs()) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
            // The backup name is the document's display name, so two sources with the same name in
            // one category share a single backup file.
            val name = status.documentFile!!.name!!
            if (Constants.isDebug)
                Log.e("file_path_0", status.documentFile!!.uri.path!!)
            var destinationPath = File(backupFolder.toString() + File.separator + name)

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (Constants.isDebug)
                        Log.e("destination_path", status.documentFile!!.lastModified().toString())
                    // Any existing file blocks the copy, unlike dataPassForCopy, which recopies
                    // when the lengths differ. A partial file left by an earlier failure stays as
                    // it is.
                    if (destinationPath.exists()) {
                        if (Constants.isDebug)
                            Log.e("file_path_2", destinationPath.path)
                        return
                    }
                    try {
                        val inputStream =
                            context.contentResolver.openInputStream(status.documentFile!!.uri)!!
                        val stream = FileOutputStream(destinationPath)
                        // A plain 1 KB read/write loop. read returns -1 at end of stream, which
                        // ends the loop.
                        val buffer = ByteArray(1024)
                        var len = buffer.size
                        while (true) {
                            len = inputStream.read(buffer)
                            if (len == -1) {
                                break
                            }
                            stream.write(buffer, 0, len)
                        }
                        stream.close()
                        inputStream.close()
                        // Utils.sendFolderRefresh is given the category folder name after the
                        // copy.
                        Utils.sendFolderRefresh(context, sourceFolderName)
                        IOUtils.copy(inputStream, stream)
                        return
                    } catch (e: IOException) {
                        e.printStackTrace()
                        if (Constants.isDebug)
                            Log.e("Document_url_0", e.message!!)
                    }
                    return
                } else {
                    // use closes both streams even when copyTo throws. FileOutputStream truncates,
                    // so an existing backup is overwritten.
                    FileInputStream(File(status.path!!)).use { inputStream ->
                        FileOutputStream(
                            destinationPath
                        ).use { outputStream -> inputStream.copyTo(outputStream) }
                    }
                    Toast.makeText(context, "File copied successfully", Toast.LENGTH_SHORT).show()
                }

            } catch (e: IOException) {
                if (Constants.isDebug)
                    Log.e("WA_fetch_media_8_error", e.message!!)
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * File-path copy used by the older sweeps. It reads status.path and writes
     * backup/<folderName>/<same file name>, overwriting on every sweep. The success toast appears
     * only in debug builds.
     */
    fun copyDataBelow10(status: ImageModel, context: Context, folderName: String) {
        try {

            val backup_path = Utils.backupFolderPath(applicationContext).toString()
            val backupFolder = File(backup_path + File.separator + folderName)
            if (Constants.isDebug)
                Log.e("WA_fetch_media_6", backupFolder.absolutePath)
            if (Constants.isDebug)
                Log.e("WA_fetch_media_7", backupFolder.exists().toString())
            if (Constants.isDebug)
                Log.e("WA_fetch_media_8", folderName)
            if (!backupFolder.exists()) {
                if (!backupFolder.mkdirs()) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
            // The backup name comes from status.path. A null path makes the !! throw, which the
            // outer catch absorbs.
            val name = File(status.path!!).name
            if (Constants.isDebug)
                Log.e("file_path_0", name)
            var destinationPath = File(backupFolder.toString() + File.separator + name)

            try {
                FileInputStream(File(status.path!!)).use { inputStream ->
                    FileOutputStream(
                        destinationPath
                    ).use { outputStream -> inputStream.copyTo(outputStream) }
                }
                if (Constants.isDebug)
                    Toast.makeText(context, "File copied successfully", Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same copy as copyDataBelow10, but for the Status models built by executeOld.
     */
    fun copyStatusDataBelow10(status: Status, context: Context, folderName: String) {
        try {

            val backup_path = Utils.backupFolderPath(applicationContext).toString()
            val backupFolder = File(backup_path + File.separator + folderName)
            if (Constants.isDebug)
                Log.e("WA_fetch_media_6", backupFolder.absolutePath)
            if (Constants.isDebug)
                Log.e("WA_fetch_media_7", backupFolder.exists().toString())
            if (Constants.isDebug)
                Log.e("WA_fetch_media_8", folderName)
            if (!backupFolder.exists()) {
                if (!backupFolder.mkdirs()) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
            val name = File(status.path!!).name
            if (Constants.isDebug)
                Log.e("file_path_0", name)
            var destinationPath = File(backupFolder.toString() + File.separator + name)

            try {
                FileInputStream(File(status.path!!)).use { inputStream ->
                    FileOutputStream(
                        destinationPath
                    ).use { outputStream -> inputStream.copyTo(outputStream) }
                }
                if (Constants.isDebug)
                    Toast.makeText(context, "File copied successfully", Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Watches the images folder, without descending into subfolders. Each file reported by MODIFY
     * or MOVED_TO is passed to dataPassForCopy with the images backup folder name. The observer
     * and executeImageOld use the same subfolder, so both write the same backup file.
     */
    private fun startWAImagesMonitoring() {
        try {
            if (Constants.isDebug)
                Log.d(
                    "FolderMonitorService_image_0",
                    "New file/folder created: " + Environment.getExternalStorageDirectory().absolutePath + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images/"
                )
            // CREATE and DELETE are in the mask only for debug logging. They never start a copy.
            fileObserver = object : FileObserver(
                imagePath,
                FileObserver.MODIFY or FileObserver.MOVED_TO or FileObserver.CREATE or FileObserver.DELETE
            ) {
                // onEvent runs on FileObserver's own background thread, so dataPassForCopy runs
                // there synchronously, one event after another.
                override fun onEvent(event: Int, path: String?) {
                    if (Constants.isDebug) {
                        Log.d(
                            "FolderMonitorService_image_1",
                            "New file/folder created: $path  - $event"
                        )
                        when (event) {
                            CREATE -> Log.d("FileObserverSer_img", "File created: $path")
                            DELETE -> Log.d("FileObserverSer_img", "File deleted: $path")
                            MODIFY -> Log.d("FileObserverSer_img", "File modified: $path")
                            MOVED_TO -> Log.d("FileObserverSer_img", "File moveto: $path")
                        }
                    }
                    // path is relative to the watched folder. Events are compared by equality, so
                    // an event value carrying extra flag bits matches none of these cases. MODIFY
                    // repeats during a write, while MOVED_TO fires once when a file is renamed
                    // into the folder.
                    if ((event == MODIFY || event == MOVED_TO) && path != null) {
                        var file = File(
                            Environment.getExternalStorageDirectory().absolutePath + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images/" + path
                        )

                        // The toggle is read on every event, so switching a category off takes
                        // effect without restarting the observer.
                        if (session!!.getImageSettingToggle()) {
                            dataPassForCopy(file, "WhatsApp Images", path)
                        }
                    }
                }
            }
            fileObserver?.startWatching()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern as the images observer, for the video folder and the video toggle.
     */
    private fun startWAVideoMonitoring() {
        try {
            if (Constants.isDebug)
                Log.d("FolderMonitorService_0", "New file/folder created: ")
            fileObservervideo = object : FileObserver(
                videoPath,
                FileObserver.MODIFY or FileObserver.MOVED_TO or FileObserver.CREATE or FileObserver.DELETE
            ) {
                override fun onEvent(event: Int, path: String?) {
                    if (Constants.isDebug) {
                        Log.d(
                            "FolderMonitorService_video_1",
                            "New file/folder created: $path  - $event"
                        )
                        when (event) {
                            CREATE -> Log.d("FileObserverSer_vid", "File created: $path")
                            DELETE -> Log.d("FileObserverSer_vid", "File deleted: $path")
                            MODIFY -> Log.d("FileObserverSer_vid", "File modified: $path")
                            MOVED_TO -> Log.d("FileObserverSer_vid", "File moveto: $path")
                        }
                    }
                    if ((event == MODIFY || event == MOVED_TO) && path != null) {
                        var file = File(
                            Environment.getExternalStorageDirectory().absolutePath + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/" + path
                        )

                        if (session!!.getVideoSettingToggle()) {
                            dataPassForCopy(file, "WhatsApp Video", path)
                        }
                    }
                }
            }
            fileObservervideo?.startWatching()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern for the audio folder and the audio toggle.
     */
    private fun startWAAudioMonitoring() {
        try {
            if (Constants.isDebug)
                Log.d("FolderMonitorService_audio_0", "New file/folder created: ")
            fileObserverAudio = object : FileObserver(
                audioPath,
                FileObserver.MODIFY or FileObserver.MOVED_TO or FileObserver.CREATE or FileObserver.DELETE
            ) {
                override fun onEvent(event: Int, path: String?) {
                    if (Constants.isDebug) {
                        Log.d(
                            "FolderMonitorService_audio_1",
                            "New file/folder created: $path  - $event"
                        )
                        when (event) {
                            CREATE -> Log.d("FileObserverSer_aud", "File created: $path")
                            DELETE -> Log.d("FileObserverSer_aud", "File deleted: $path")
                            MODIFY -> Log.d("FileObserverSer_aud", "File modified: $path")
                            MOVED_TO -> Log.d("FileObserverSer_aud", "File moveto: $path")
                        }
                    }
                    if ((event == MODIFY || event == MOVED_TO) && path != null) {
                        var file = File(
                            Environment.getExternalStorageDirectory().absolutePath + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Audio/" + path
                        )

                        if (session!!.getAudioSettingToggle()) {
                            dataPassForCopy(file, "WhatsApp Audio", path)
                        }
                    }
                }
            }
            fileObserverAudio?.startWatching()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern for the documents folder and the document toggle.
     */
    private fun startWADocumentMonitoring() {
        try {
            if (Constants.isDebug)
                Log.d("FolderMonitorService_document_0", "New file/folder created: ")
            fileObserverdoc = object : FileObserver(
                documentPath,
                FileObserver.MODIFY or FileObserver.MOVED_TO or FileObserver.CREATE or FileObserver.DELETE
            ) {
                override fun onEvent(event: Int, path: String?) {
                    if (Constants.isDebug) {
                        Log.d(
                            "FolderMonitorService_document_1",
                            "New file/folder created: $path  - $event"
                        )
                        when (event) {
                            CREATE -> Log.d("FileObserverSer_doc", "File created: $path")
                            DELETE -> Log.d("FileObserverSer_doc", "File deleted: $path")
                            MODIFY -> Log.d("FileObserverSer_doc", "File modified: $path")
                            MOVED_TO -> Log.d("FileObserverSer_doc", "File moveto: $path")
                        }
                    }
                    if ((event == MODIFY || event == MOVED_TO) && path != null) {
                        var file = File(
                            Environment.getExternalStorageDirectory().absolutePath + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Documents/" + path
                        )

                        if (session!!.getDocumentSettingToggle()) {
                            dataPassForCopy(file, "WhatsApp Documents", path)
                        }
                    }
                }
            }
            fileObserverdoc?.startWatching()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern for the voice-notes folder. FileObserver does not descend into subfolders, so
     * only entries directly inside that folder produce events.
     */
    private fun startWAVoiceMonitoring() {
        try {
            if (Constants.isDebug)
                Log.d("FolderMonitorService_voice_0", "New file/folder created: ")
            fileObserverVoice = object : FileObserver(
                voicePath,
                FileObserver.MODIFY or FileObserver.MOVED_TO or FileObserver.CREATE or FileObserver.DELETE
            ) {
                override fun onEvent(event: Int, path: String?) {
                    if (Constants.isDebug) {
                        Log.d(
                            "FolderMonitorService_voice_1",
                            "New file/folder created: $path  - $event"
                        )
                        when (event) {
                            CREATE -> Log.d("FileObserverSer_voi", "File created: $path")
                            DELETE -> Log.d("FileObserverSer_voi", "File deleted: $path")
                            MODIFY -> Log.d("FileObserverSer_voi", "File modified: $path")
                            MOVED_TO -> Log.d("FileObserverSer_voi", "File moveto: $path")
                        }
                    }
                    if ((event == MODIFY || event == MOVED_TO) && path != null) {
                        var file = File(
                            Environment.getExternalStorageDirectory().absolutePath + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/" + path
                        )

                        if (session!!.getVoiceSettingToggle()) {
                            dataPassForCopy(file, "WhatsApp Voice Notes", path)
                        }
                    }
                }
            }
            fileObserverVoice?.startWatching()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same copy rule for the statuses folder. Debug builds log only the raw event, with no
     * per-event breakdown.
     */
    private fun startWAStatusMonitoring() {
        try {
            if (Constants.isDebug)
                Log.d("FolderMonitorService_status_0", "New file/folder created: ")
            fileObserverStatus = object : FileObserver(
                statusPath,
                FileObserver.MODIFY or FileObserver.MOVED_TO or FileObserver.CREATE or FileObserver.DELETE
            ) {
                override fun onEvent(event: Int, path: String?) {
                    if (Constants.isDebug)
                        Log.d(
                            "FolderMonitorService_status_1",
                            "New file/folder created: $path  - $event"
                        )
                    if ((event == MODIFY || event == MOVED_TO) && path != null) {
                        var file = File(
                            Environment.getExternalStorageDirectory().absolutePath + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/" + path
                        )

                        if (session!!.getStatusSettingToggle()) {
                            dataPassForCopy(file, "Statuses", path)
                        }
                    }
                }
            }
            fileObserverStatus?.startWatching()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops only the observers currently held in the fields. Observers replaced by a later start
     * command, and the executors and coroutines started by sweeps, are not reached here.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            fileObserver?.stopWatching()
            fileObservervideo?.stopWatching()
            fileObserverAudio?.stopWatching()
            fileObserverdoc?.stopWatching()
            fileObserverVoice?.stopWatching()
            fileObserverStatus?.stopWatching()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true after a full copy and false on any exception, such as a missing source or a
     * directory passed as the source. Missing parent directories are created first.
     * FileOutputStream truncates, so the destination is overwritten.
     */
    fun copyFileFromPathAbove10(sourceFile: File, destFile: File): Boolean {
        return try {
            if (!destFile.parentFile.exists()) {
                destFile.parentFile.mkdirs()
            }
            FileInputStream(sourceFile).use { inputStream ->
                FileOutputStream(destFile).use { outputStream ->
                    inputStream.copyTo(
                        outputStream
                    )
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Target is <backup>/<folderName>/<fileNAme>, where fileNAme is the name relative to the
     * watched folder. MODIFY fires on every write, so one file can call this many times. A backup
     * that already has the source's length is left alone; one of another length is copied again.
     */
    fun dataPassForCopy(source: File, folderName: String, fileNAme: String) {
        try {
            // Builds the same backup layout as copyDataBelow10. For a given category, the observer
            // and the file-path sweep write to the same backup path.
            val backup_path = Utils.backupFolderPath(applicationContext).toString()
            val backupFolder = File(backup_path + File.separator + folderName)
            if (!backupFolder.exists()) {
                if (!backupFolder.mkdirs()) {
                    Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
            val destination = File(backupFolder.toString() + File.separator + fileNAme)
            // A backup of the same name is kept unless the source has grown or changed size since.
            if (destination.exists() && destination.length() == source.length()) return
            // A failed copy can leave a partial destination, and its smaller length makes the next
            // event copy again. Example: source 200 KB, destination 80 KB after a failure; the
            // lengths differ, so it is recopied, and a later event with both at 200 KB returns
            // early.
            if (copyFileFromPathAbove10(source, destination)) {
                if (Constants.isDebug)
                    Toast.makeText(ctx, "Copied successfully", Toast.LENGTH_SHORT).show()
            } else {
                if (Constants.isDebug)
                    Toast.makeText(ctx, "Copy failed", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
