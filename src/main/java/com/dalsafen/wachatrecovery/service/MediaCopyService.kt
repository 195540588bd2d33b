/*
 * Copies media files modified after a stored cut-off time from external-storage media folders into
 * matching subfolders of the backup folder, on a background thread started by onStartCommand.
 * getListOfFolder walks the backup folder's subfolders and, for each one, asks getTheNewestFile
 * for the source files newer than the Session date, then hands each file to
 * copyFileToInternalStorage. Voice notes take the same path, one source subfolder at a time,
 * through getVoiceSubfolders. Each copy is read through a content URI built from Constants
 * prefixes. The methods share the mutable fields validData, folderName and
 * pathWithDocumentPrimary, and onStartCommand must set both Session objects before any of them
 * runs.
 */
package com.dalsafen.wachatrecovery.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.DocumentsContract.Document
import android.text.TextUtils
import android.util.Log
import com.dalsafen.wachatrecovery.Util
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Utils
import org.apache.commons.io.filefilter.WildcardFileFilter
import java.io.File
import java.io.FileFilter
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeoutException

/**
 * Started service with no binding; all of its work happens in one pass of getListOfFolder per
 * start command.
 */
class MediaCopyService : Service() {

    /**
     * Created in onStartCommand and read by getTheNewestFile and copydataa; it is null until the
     * first start command.
     */
    var session: Session? = null
    /**
     * Content URI of the file being copied, rebuilt by copyFileToInternalStorage for each matching
     * path; if a path matches no prefix, the value from the previous call is kept.
     */
    var pathWithDocumentPrimary: String = ""
    /**
     * Encoded source subfolder name, with spaces as %20 and slashes as %2F, used to build
     * pathWithDocumentPrimary.
     */
    var folderName: String = ""
    /**
     * Result list reused by every getTheNewestFile call, which clears it first, so a caller must
     * finish with one result before calling again.
     */
    var validData: ArrayList<File> = ArrayList()

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Each start creates fresh Session objects and a new single-thread executor, so repeated
     * starts can run scans side by side.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        session = Session(this@MediaCopyService)
        // copyFileToInternalStorage reads its cut-off date from this static session, and
        // getTheNewestFile reads it from the service field; both are built from the same context.
        Utils.session = Session(this@MediaCopyService)

        val service: ExecutorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        service.execute {
            getListOfFolder()
            // The posted main-thread runnable is empty, so nothing runs on the UI thread after the
            // scan finishes.
            handler.post {}
        }

        // START_STICKY asks the system to recreate the service after it is killed, which starts a
        // new scan.
        return START_STICKY
    }

    /**
     * Drives the scan from the backup folder's own subfolder names, so a source folder is checked
     * only if a subfolder with the same name already exists in the backup.
     */
    private fun getListOfFolder() {
        try {

            val destinationDirectory =
                File(Utils.backupFolderPath(applicationContext).toString())
            if (Constants.isDebug) Log.e("folder_list_0", destinationDirectory.path)
            // listFiles returns null if the backup folder is missing; the loop then throws, and
            // the catch below skips the whole pass, including the time update.
            val all_folders: Array<File> = destinationDirectory.listFiles()
            if (Constants.isDebug) Log.e("folder_list_1", all_folders.size.toString())

            for (folder: File in all_folders) {
                if (folder.isDirectory) {
                    // The voice-notes folder holds its own subfolders, so it is handled per
                    // subfolder instead of as one flat folder.
                    if (folder.name == "WhatsApp Voice Notes") {
                        getVoiceSubfolders()
                    } else if (folder.name != ".Links") {
                        // The first argument is not used to build the source path; the source
                        // folder comes from folder.name alone.
                        val media_newest_file = getTheNewestFile(
                            destinationDirectory.absolutePath,
                            folder.name, ""
                        )
                        if (Constants.isDebug) Log.e(
                            "newest_file_3",
                            media_newest_file.toString()
                        )
                        // Files are copied into the backup subfolder of the same name, newest
                        // first, in the order getTheNewestFile returned them.
                        for (p: Int in media_newest_file.indices) {
                            copyFileToInternalStorage(
                                File(media_newest_file[p].toString()),
                                File(media_newest_file[p].toString()).name,
                                destinationDirectory.absolutePath + "/" + folder.name, folder.name
                            )
                        }
                    }
                    if (Constants.isDebug) Log.e("folder_list", folder.absolutePath)
                }
            }

            // Runs only if the walk finishes without an exception; it records the end of this
            // pass.
            session!!.setstoringTimeForChatMedia(Utils.currentStoringTime())

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies every child of one source media folder, then stores the current time as the new
     * cut-off date for later comparisons.
     */
    private fun copydataa(destinationDirectory: String, file_name: String?) {
        val srcPath = Environment.getExternalStorageDirectory()
            .toString() + "/Android/media/com.whatsapp/WhatsApp/Media/" + file_name + "/"
        val srcDir = File(srcPath)
        Log.e("PHOTO_DATE_0", srcPath)
        val dstPath = "$destinationDirectory/$file_name"
        val dstDir = File(dstPath)
        Log.e("PHOTO_DATE_00", dstPath)
        if (srcDir.exists()) {
            try {
                // Each child still goes through copyFileToInternalStorage, which copies it only if
                // its modification time is after the stored date.
                val childList = srcDir.listFiles()
                Log.e("list_doc_0", childList.size.toString())

                for (i in childList.indices) {
                    Log.e(
                        "PHOTO_DATE_1",
                        childList[i].absolutePath
                    )

                    Log.e(
                        "PHOTO_DATE_2",
                        childList[i].name
                    )
                    Log.e(
                        "PHOTO_DATE_3",
                        dstPath
                    )

                    copyFileToInternalStorage(
                        childList[i],
                        childList[i].name,
                        dstPath,
                        file_name
                    )
                }
                // Uses the same dd-MM-yyyy hh:mm:ss pattern that getTheNewestFile and
                // copyFileToInternalStorage parse, so the stored value can be read back.
                val timestamp = SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(
                    Calendar.getInstance().time
                )
                session!!.setcurrentDate(timestamp)


            } catch (e: IOException) {
                e.printStackTrace()
                // Only an IOException is caught here; other exceptions reach the caller.
                Log.e("image_18", e.message!!)
            }
        }
    }

    /**
     * Returns the files in one source folder that are newer than the stored date, newest first;
     * ext is the subfolder name, and check_type "voice" selects the voice-notes parent.
     */
    fun getTheNewestFile(
        filePath: String?,
        ext: String,
        check_type: String
    ): java.util.ArrayList<File> {
        // The returned list is this shared field, so the previous call's result is emptied here.
        validData.clear()
        try {

            // Before Android Q the source tree is at the top of external storage; from Q on it
            // lives under Android/media.
            val dir: String = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (check_type == "voice") Environment.getExternalStorageDirectory()
                    .toString() + "/WhatsApp/media/WhatsApp Voice Notes/${ext}/"
                else Environment.getExternalStorageDirectory()
                    .toString() + "/WhatsApp/media/${ext}/"
            } else {
                if (check_type == "voice") Environment.getExternalStorageDirectory()
                    .toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/${ext}/"
                else Environment.getExternalStorageDirectory()
                    .toString() + "/Android/media/com.whatsapp/WhatsApp/Media/${ext}/"
            }
            val newest_file = File(dir)

            if (Constants.isDebug) Log.e("newest_file_0", newest_file.toString())

            if (newest_file.exists()) {
                if (Constants.isDebug) Log.e("folder_is exist = ", dir)
            } else {
                if (Constants.isDebug) Log.e("folder_is not exist = ", dir)
            }
            // The "*.*" wildcard keeps only names that contain a dot; if the folder is missing,
            // listFiles gives null, the cast throws, and the catch returns the empty list.
            val files: Array<File> = newest_file.listFiles(WildcardFileFilter("*.*") as FileFilter) as Array<File>
            // Sorted oldest first, so the reverse walk below sees the newest file first and can
            // stop at the first old one.
            files.sortBy { it.lastModified() }

            if (Constants.isDebug) Log.e("newest_file_1", files.size.toString() + " ------ $ext")

            if (files.isNotEmpty()) {
                var lDate: Date
                // Walk from the last entry and stop at the first file not newer than the stored date
                for (a in files.indices.reversed()) {

                    lDate = Date(files[a].lastModified())
                    if (Constants.isDebug) Log.e(
                        "newest_file_11",
                        session!!.getcurrentDate() + " ------ " + files[a]
                    )
                    // A ".nomedia" entry is skipped.
                    if (files[a].toString().endsWith(".nomedia")) continue
                    val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                    val fileDate = sdf.parse(Util.convertToCustomFormat(lDate.toString()))!!
                    // With no stored date, no file is added and the result stays empty.
                    if (!TextUtils.isEmpty(session!!.getcurrentDate())) {
                        val currentDate = sdf.parse(session!!.getcurrentDate())!!
                        // Example: files modified at t1 < t2 < t3 with the stored date between t1
                        // and t2 give [t3, t2]; the loop breaks at t1 without checking older
                        // files.
                        if (!fileDate.after(currentDate)) break

                        if (Constants.isDebug) Log.e("newest_file_2", files[a].toString())
                        validData.add(files[a])

                        if (Constants.isDebug) Log.e("newest_file_list", validData.toString())
                    }
                }
                if (Constants.isDebug) Log.e("newest_file", null.toString() + " ------ " + validData.size)
            }
            return validData
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) Log.e("Exception", e.message!!)
        }

        return validData
    }

    /**
     * Copies one source file into destinationPath through its content URI, but only if it was
     * modified after the stored date; it returns an empty string in every case.
     */
    private fun copyFileToInternalStorage(file: File, file_name: String, destinationPath: String, folderNamee: String?): String {

        if (Constants.isDebug) Log.e("right_0", file.toString())

        try {
            val uri =
                Uri.parse(file.absolutePath)

            // Entries whose last segment ends in Sent, Private or .nomedia are skipped before any
            // date check.
            if (uri.lastPathSegment.toString().endsWith("Sent") ||
                uri.lastPathSegment.toString().endsWith("Private") ||
                uri.lastPathSegment.toString().endsWith(".nomedia")
            ) {
                return ""
            }

            val date = Date(file.lastModified())
            if (Constants.isDebug) Log.e("PHOTO_DATE", "Dated : $date")
            val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US)

            if (Constants.isDebug) Log.e("PHOTO_DATE", "Dated : " + Utils.session!!.getcurrentDate())

            // Both sides are parsed with a pattern that has no fraction of a second, so a file
            // modified within the same second as the stored date is not copied.
            if (sdf.parse(Util.convertToCustomFormat(date.toString())).after(sdf.parse(Utils.session!!.getcurrentDate()))) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (file.absolutePath
                            .contains("/storage/emulated/0/WhatsApp/media/WhatsApp Voice Notes/")
                    ) {
                        if (Constants.isDebug) Log.e("right_00", folderName + " ------- " + file_name)

                        // Example: a folder name with a space, such as "Voice Notes", becomes
                        // "Voice%20Notes"; file_name is appended without encoding.
                        folderName = folderNamee!!.replace(" ", "%20").replace("/", "%2F")

                        pathWithDocumentPrimary =
                            "${Constants.postLinkVoiceNotes}$folderName%2F$file_name"
                        if (Constants.isDebug) Log.e("right_11", pathWithDocumentPrimary)
                    } else if (file.absolutePath.contains("/storage/emulated/0/WhatsApp/media/")) {
                        if (Constants.isDebug) Log.e("right_00", folderName + " ------- " + file_name)
                        folderName = folderNamee!!.replace(" ", "%20").replace("/", "%2F")

                        pathWithDocumentPrimary = "${Constants.postLink}$folderName%2F$file_name"
                        if (Constants.isDebug) Log.e("right_11", pathWithDocumentPrimary)
                    }
                } else {
                    if (file.absolutePath
                            .contains("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/")
                    ) {
                        if (Constants.isDebug) Log.e("right_00", folderName + " ------- " + file_name)

                        folderName = folderNamee!!.replace(" ", "%20").replace("/", "%2F")

                        pathWithDocumentPrimary =
                            "${Constants.postLinkVoiceNotes}$folderName%2F$file_name"
                        if (Constants.isDebug) Log.e("right_11", pathWithDocumentPrimary)
                    } else if (file.absolutePath.contains("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/")) {
                        if (Constants.isDebug) Log.e("right_00", folderName + " ------- " + file_name)
                        folderName = folderNamee!!.replace(" ", "%20").replace("/", "%2F")

                        pathWithDocumentPrimary = "${Constants.postLink}$folderName%2F$file_name"
                        if (Constants.isDebug) Log.e("right_11", pathWithDocumentPrimary)
                    }
                }

                // On older Android the match needs the top-level prefix, and on Q and later the
                // Android/media prefix, so the URI is built only for the layout matching the
                // running version.
                val documentUri = Uri.parse(pathWithDocumentPrimary)
                if (Constants.isDebug) Log.e("right_1", documentUri.toString())
                if (Constants.isDebug) Log.e("right_2", file_name.toString())
                if (Constants.isDebug) Log.e("right_3", destinationPath.toString())
                // childUri is only written to the debug log and is not used for the copy.
                val childUri = Uri.parse(
                    documentUri.lastPathSegment!!
                        .replace("primary:", "/storage/emulated/0/")
                )
                if (Constants.isDebug) Log.e("right_4", childUri.toString())

                // A null cursor fails the !! check, and the outer catch then skips this file.
                val cursor = contentResolver.query(
                    documentUri,
                    arrayOf(Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE),
                    null,
                    null,
                    null
                )!!
                if (Constants.isDebug) Log.e("right_5", childUri.toString())
                cursor.moveToFirst()
                if (Constants.isDebug) Log.e("right_6", childUri.toString())
                // The copy keeps the source file name, so an existing backup file with that name
                // is overwritten.
                val mediaFile = File(destinationPath, file_name)
                if (Constants.isDebug) Log.e("right_6", mediaFile.toString())
                try {
                    val inputStream =
                        contentResolver.openInputStream(documentUri)!!
                    if (Constants.isDebug) Log.e("right_7", childUri.toString())
                    val outputStream: OutputStream = FileOutputStream(mediaFile)
                    var read: Int
                    val bytes = ByteArray(1024)
                    // Reads 1 KB at a time until read returns -1 at end of stream.
                    while (inputStream.read(bytes).also { read = it } != -1) {
                        outputStream.write(bytes, 0, read)
                    }
                    inputStream.close()
                    outputStream.close()
                    // The refresh is sent with only the destination folder's last path segment.
                    Utils.sendFolderRefresh(this, File(destinationPath).name)
                } catch (e: Exception) {
                    // A failed read or write is logged only in debug builds, and the method goes
                    // on to return normally.
                    if (Constants.isDebug) Log.e("right_9", e.message!!)
                }

            }
        } catch (e: TimeoutException) {
            e.printStackTrace()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns null, so clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Lists the voice-notes source folder and runs getTheNewestFile on each subfolder, copying its
     * newer files into the backup's voice-notes folder.
     */
    private fun getVoiceSubfolders() {
        try {

            val dir: String = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Environment.getExternalStorageDirectory()
                    .toString() + "/WhatsApp/media/WhatsApp Voice Notes/"
            } else {
                Environment.getExternalStorageDirectory()
                    .toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/"
            }

            val sourceDirectory = File(dir)

            val backupFolder = File(Utils.backupFolderPath(applicationContext).toString())

            // Unlike getListOfFolder, this walks the source folder, so every voice subfolder is
            // checked whether or not it exists in the backup.
            val file: Array<File> = sourceDirectory.listFiles()

            for (f: File in file) {
                if (f.isDirectory) {
                    val media_newest_file =
                        getTheNewestFile(backupFolder.absolutePath, f.name, "voice")
                    if (Constants.isDebug) Log.e(
                        "newest_file_1",
                        file.size.toString() + " ------ voice"
                    )
                    if (Constants.isDebug) Log.e("newest_file_3", media_newest_file.toString())

                    for (q: Int in media_newest_file.indices) {
                        // Files from all subfolders land flat in one backup folder; f.name is
                        // passed only so the content URI points into the right source subfolder.
                        copyFileToInternalStorage(
                            File(media_newest_file[q].toString()),
                            File(media_newest_file[q].toString()).name,
                            backupFolder.absolutePath + "/WhatsApp Voice Notes", f.name
                        )
                    }

                    if (Constants.isDebug) Log.e("folder_list_name", f.name)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            if (Constants.isDebug) Log.e("Exception", e.message!!)
        }
    }

}
