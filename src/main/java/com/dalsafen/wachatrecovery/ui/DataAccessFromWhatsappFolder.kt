/*
 * Shows a loading screen that counts from the bar's current value to 100 percent and then opens
 * HomeActivity, after starting two background services. It also holds routines that copy files
 * from the WhatsApp Media folder on external storage into a backup directory with one subfolder
 * per media folder. getListOfFolder walks the backup root. It sends the voice-notes folder through
 * getVoiceSubfolders and copyDataIntoVoiceFolder and every other subdirectory through copydataa,
 * and both paths end in copyFileToInternalStorage. A file is copied only if its last-modified time
 * is after a date string kept in a Session, with both parsed using the pattern "dd-MM-yyyy
 * hh:mm:ss".
 */
package com.dalsafen.wachatrecovery.ui

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.Util
import com.dalsafen.wachatrecovery.service.MediaCopyService
import com.dalsafen.wachatrecovery.service.WAStatusFetchService
import com.dalsafen.wachatrecovery.utils.Common
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Constants.isDebug
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeoutException

/**
 * onCreate starts the services and the progress animation; the copying routines are separate
 * private and public methods that share the folderName and pathWithDocumentPrimary fields.
 */
class DataAccessFromWhatsappFolder : AppCompatActivity() {
    /**
     * Written by the worker thread in showProgressBar and read inside the runnables it posts, so a
     * runnable sees the field's value when it runs, not when it was posted.
     */
    private var progressValue = 0
    private var pbar: ProgressBar? = null
    var session: Session? = null
    var simpleProgressBar: ProgressBar? = null
    private var textView: TextView? = null
    /**
     * Created during activity construction on the main thread, so it binds to the main Looper and
     * posted runnables may touch views.
     */
    private val handler = Handler()
    /**
     * Overwritten by each copyFileToInternalStorage call with the content URI string for the file
     * being copied; if neither path prefix matches there, the previous call's value remains.
     */
    var pathWithDocumentPrimary = ""
    /**
     * Holds the last folder name encoded by copyFileToInternalStorage, with spaces as %20 and
     * slashes as %2F.
     */
    var folderName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_access_from_whatsapp_folder)
        session = Session(this)
        // Set once per process; getExternalFilesDir can return null when shared storage is
        // unavailable, and the !! then throws.
        if (Common.APP_DIR.isNullOrEmpty()) {
            Common.APP_DIR = getExternalFilesDir("StatusDownloader")!!.path
            Log.d("App_Path", Common.APP_DIR!!)
        }
        // Both services are started on every creation of this activity, before any view lookups.
        val intent = Intent(this, WAStatusFetchService::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startService(intent)
        val intent1 = Intent(applicationContext, MediaCopyService::class.java)
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startService(intent1)
        textView = findViewById<TextView>(R.id.tv)
        pbar = findViewById<ProgressBar>(R.id.p_Bar)
        val showBtn: Button = findViewById(R.id.show_btn)
        // Must run after pbar and textView are assigned, because the worker thread dereferences
        // both with !!.
        showProgressBar()
    }

    /**
     * Starting at 0, the loop makes 100 steps of 50 ms, so HomeActivity opens after about 5
     * seconds; if the bar already reads 100 or more, the loop never runs and no navigation
     * happens.
     */
    fun showProgressBar() {
        progressValue = pbar!!.progress

        // Advances the progress by one percent every 50 ms and opens the home screen at 100
        Thread {
            while (progressValue < 100) {
                progressValue += 1

                // View updates and the activity switch are posted to the main-thread handler
                // because the loop runs on a background thread.
                handler.post {
                    pbar!!.progress = progressValue
                    textView!!.text = progressValue.toString() + "%"
                    if (progressValue == 100) {
                        startActivity(Intent(this, HomeActivity::class.java))
                        finish()
                    }
                }
                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    /**
     * The set of subdirectories in the backup root decides which WhatsApp Media folders are
     * scanned, matched by name. listFiles returns null if the backup path is missing or not a
     * directory, and the !! then throws.
     */
    private fun getListOfFolder() {
        val backupFolder = Utils.backupFolderPath(applicationContext).toString()
        val sourceFolder = File(backupFolder)
        if (isDebug)
            Log.e("folder_list_0", sourceFolder.path)
        val folder_list = sourceFolder.listFiles()!!
        if (isDebug)
            Log.e("folder_list_1", folder_list.size.toString())
        for (folder in folder_list) {
            if (folder.isDirectory) {
                // Voice notes sit one level deeper, in subfolders, so that folder is walked by
                // getVoiceSubfolders instead of copydataa.
                if (folder.name == "WhatsApp Voice Notes")
                    getVoiceSubfolders()
                else
                    copydataa(backupFolder, folder.name)
                if (isDebug)
                    Log.e("folder_list", folder.absolutePath)
            }
        }
    }

    /**
     * Reads the WhatsApp Media folder with the same name and passes each entry to
     * copyFileToInternalStorage with "$backupFolder/$folderName" as the target. If the source
     * folder does not exist, nothing is copied and the session date is left unchanged.
     */
    private fun copydataa(backupFolder: String, folderName: String) {
        val sourceFolder =
            File("${Environment.getExternalStorageDirectory()}/Android/media/com.whatsapp/WhatsApp/Media/$folderName/")
        if (isDebug)
            Log.e("PHOTO_DATE_0",
                "${Environment.getExternalStorageDirectory()}/Android/media/com.whatsapp/WhatsApp/Media/$folderName/")
        val destinationFolder = File("$backupFolder/$folderName")
        if (isDebug)
            Log.e("PHOTO_DATE_00", "$backupFolder/$folderName")
        if (sourceFolder.exists()) {
            try {
                val files = sourceFolder.listFiles()
                if (isDebug)
                    Log.e("list_doc_0", files!!.size.toString() + "")
                for (file in files!!) {
                    if (isDebug)
                        Log.e("PHOTO_DATE_1", file.absolutePath)
                    if (isDebug)
                        Log.e("PHOTO_DATE_2", file.name)
                    if (isDebug)
                        Log.e("PHOTO_DATE_3", "$backupFolder/$folderName")
                    copyFileToInternalStorage(file,
                        file.name,
                        "$backupFolder/$folderName",
                        folderName)
                    // Below Android Q (API 29), the stored date is moved to the current time after
                    // every file, so it advances during the loop on those versions.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.getDefault())
                        val currentDate1 = sdf.format(Date())
                        session!!.setcurrentDate(currentDate1)
                    }
                }
                // After the folder is done, the date is stamped again on all versions and
                // HomeActivity is started, which happens once for each existing source folder
                // getListOfFolder processes.
                val sdf2 = SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.getDefault())
                val currentDate1 = sdf2.format(Calendar.getInstance().time)
                session!!.setcurrentDate(currentDate1)
                startActivity(Intent(this, HomeActivity::class.java))
            } catch (e: IOException) {
                e.printStackTrace()
                if (isDebug)
                    Log.e("image_18", e.message!!)
            }

        }
    }

    /**
     * Copies one file into destination through FileChannels, under three conditions: its name
     * passes the suffix filter, it was modified after the session date, and no file of that name
     * exists there yet. The source parameter is not read.
     */
    @Throws(IOException::class)
    fun datacopied(
        file: File,
        source: File,
        destination: File,
    ) {
        // Parsing a plain path as a Uri makes lastPathSegment the file name. For example,
        // ".../WhatsApp Images/Sent" gives "Sent", which the filter below skips.
        val uri = Uri.parse(file.absolutePath)
        if (isDebug)
            Log.e("PHOTO_DATE_3", "${uri.lastPathSegment.toString()}")

        if (!uri.lastPathSegment.toString().endsWith("Sent") && !uri.lastPathSegment.toString().endsWith("Private") && !uri.lastPathSegment.toString().endsWith(".nomedia") ) {
                val lastModDate: Date = Date(file.lastModified())
                if (isDebug)
                    Log.e("image_10", "" + lastModDate + "----------" + session!!.getcurrentDate())

                // Uses the default locale; if Util.convertToCustomFormat returns text that does
                // not match this pattern, the ParseException is caught and the file is skipped.
                val format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")

                val current = Date()

                try {
                    val enteredDate: Date =
                        format.parse(Util.convertToCustomFormat(lastModDate.toString())!!)!!
                    val currentformatedDate: Date =
                        format.parse(session!!.getcurrentDate())!!
                    // Only files modified after the stored date are copied
                    if (enteredDate.after(currentformatedDate)) {
                        if (isDebug)
                            Log.e("data_show_grt_1",
                                "Dated : ${Util.convertToCustomFormat(lastModDate.toString())}")
                        val fromFile = File(file.absolutePath)
                        val destFile = File(destination, fromFile.name)
                        // An existing destination file is never overwritten, so repeated runs skip
                        // names already copied.
                        if (!destFile.exists()) {
                            if (isDebug)
                                Log.e("image_11", fromFile.name)
                            if (isDebug)
                                Log.e("image_12", destFile.toString())
                            val sourceChannel = FileInputStream(fromFile).channel
                            if (isDebug)
                                Log.e("image_15", sourceChannel.toString())
                            val destinationChannel = FileOutputStream(destFile).channel
                            if (isDebug)
                                Log.e("image_16", destinationChannel.toString())
                            // Copies sourceChannel.size() bytes, writing from position 0 of the
                            // new file.
                            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size())
                            if (isDebug)
                                Log.e("image_17", destFile.toString())
                            sourceChannel?.close()
                            destinationChannel?.close()
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                    if (isDebug)
                        Log.e("image_13", e.message!!)
                }

            }
        }

    /**
     * Copies one file by reading it through the ContentResolver with a document URI built from a
     * Constants prefix, the encoded folder name and the file name. The bytes go to
     * destinationPath/newDirName, and an existing file there is truncated and rewritten. Every
     * path returns "". Parse, query and stream failures are caught and logged, so a failing file
     * is skipped without stopping the caller's loop.
     */
    private fun copyFileToInternalStorage(sourceFile: File, newDirName: String, destinationPath: String, folderNamee: String): String {
        if (isDebug)
            Log.e("right_0", "" + sourceFile.toString())
        try {
            val uri = Uri.parse(sourceFile.absolutePath)


            if (!uri.lastPathSegment.toString().endsWith("Sent") && !uri.lastPathSegment.toString().endsWith("Private") && !uri.lastPathSegment.toString().endsWith(".nomedia") ) {
                val lastModDate: Date = Date(sourceFile.lastModified())
                if (isDebug)
                    Log.e("PHOTO_DATE", "Dated : $lastModDate")
                // Unlike datacopied, this format is pinned to Locale.US.
                val format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US)
                val current = Date()
                if (isDebug)
                    Log.e("PHOTO_DATE", "Dated : " + Utils.session!!.getcurrentDate())

                val enteredDate: Date =
                    format.parse(Util.convertToCustomFormat(lastModDate.toString())!!)!!
                val currentformatedDate: Date =
                    format.parse(Utils.session!!.getcurrentDate())!!

                // The test is strictly after, so a file stamped exactly at the stored date is not
                // copied.
                if (enteredDate.after(currentformatedDate)) {
                    // Build the document URI of the file inside the WhatsApp media folder
                    if (sourceFile.absolutePath.contains("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/")) {
                        if (isDebug)
                            Log.e("right_00", "$folderName ------- $newDirName")
                        // Only spaces and slashes are encoded. For example, "WhatsApp Images" with
                        // file "IMG-1.jpg" gives Constants.postLink +
                        // "WhatsApp%20Images%2FIMG-1.jpg".
                        folderName = folderNamee.replace(" ", "%20").replace("/", "%2F")
                        pathWithDocumentPrimary = Constants.postLinkVoiceNotes + folderName + "%2F" + newDirName
                        if (isDebug)
                            Log.e("right_11", pathWithDocumentPrimary)

                    } else if (sourceFile.absolutePath.contains("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/")) {
                        if (isDebug)
                            Log.e("right_00", "$folderName ------- $newDirName")
                        folderName = folderNamee.replace(" ", "%20").replace("/", "%2F")
                        pathWithDocumentPrimary = Constants.postLink + folderName + "%2F" + newDirName
                        if (isDebug)
                            Log.e("right_11", pathWithDocumentPrimary)

                    }

                    val documentUri = Uri.parse(pathWithDocumentPrimary)
                    if (isDebug)
                        Log.e("right_1", documentUri.toString())
                    if (isDebug)
                        Log.e("right_2", newDirName)
                    if (isDebug)
                        Log.e("right_3", destinationPath)
                    // The decoded last segment has "primary:" replaced by "/storage/emulated/0/"
                    // to form a filesystem path, which is used only in the log lines.
                    val editableString = documentUri.lastPathSegment!!
                    val path: Uri =
                        Uri.parse(editableString.replace("primary:", "/storage/emulated/0/"))
                    if (isDebug)
                        Log.e("right_4", path.toString())
                    // A null cursor throws at the !!, and the outer catch then skips the file.
                    val cursor: Cursor =
                        contentResolver.query(documentUri,
                            arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE),
                            null,
                            null,
                            null)!!
                    if (isDebug)
                        Log.e("right_5", path.toString())
                    cursor.moveToFirst()
                    if (isDebug)
                        Log.e("right_6", path.toString())
                    val file = File(destinationPath, newDirName)
                    if (isDebug)
                        Log.e("right_6", file.toString())
                    try {
                        // Copies in 1024-byte chunks until read returns -1, and returns right
                        // after closing both streams.
                        val inputStream: InputStream = contentResolver.openInputStream(documentUri)!!
                        if (isDebug)
                            Log.e("right_7", path.toString())
                        val outputStream: OutputStream = FileOutputStream(file)
                        val buf = ByteArray(1024)
                        var len: Int

                        while (inputStream.read(buf).also { len = it } != -1) {
                            outputStream.write(buf, 0, len)
                        }
                        inputStream.close()
                        outputStream.close()
                        return ""
                    } catch (ex: Exception) {
                        if (isDebug)
                            Log.e("right_9", ex.message!!)
                    }
                }
            }
        } catch (timeout: TimeoutException) {
            timeout.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Only subdirectories of the voice-notes folder are processed, so loose files directly inside
     * it are not copied; a missing folder makes listFiles return null and the !! throw.
     */
    private fun getVoiceSubfolders() {
        val path =
            "${Environment.getExternalStorageDirectory()}/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/"

        val voiceFolders = File(path).listFiles()!!
        for (subFolder in voiceFolders) {
            if (subFolder.isDirectory) {
                copyDataIntoVoiceFolder(subFolder.name)
                if (isDebug)
                    Log.e("folder_list_name", subFolder.name)
            }
        }
    }

    /**
     * Every voice subfolder is flattened into the single backup folder "WhatsApp Voice Notes", so
     * equal file names from different subfolders write the same destination file, with the later
     * one replacing the earlier. The subfolder name is passed as folderNamee, so the content URI
     * still points inside that subfolder.
     */
    private fun copyDataIntoVoiceFolder(name: String) {
        val path =
            "${Environment.getExternalStorageDirectory()}/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/$name/"
        val sourceFolder = File(path)
        val destinationPath = Utils.backupFolderPath(applicationContext).toString() + "/WhatsApp Voice Notes"
        val destinationFolder = File(destinationPath)
        if (isDebug)
            Log.e("PHOTO_DATE_000", destinationPath)
        try {
            val files = sourceFolder.listFiles()
            if (isDebug)
                Log.e("PHOTO_DATE_001", files!!.size.toString() + "")
            for (file in files!!) {

                if (isDebug)
                    Log.e("PHOTO_DATE_1", file.absolutePath)
                if (isDebug)
                    Log.e("PHOTO_DATE_2", file.name)

                copyFileToInternalStorage(file,
                    file.name,
                    destinationPath,
                    name)
            }

        } catch (e: IOException) {
            e.printStackTrace()
            if (isDebug)
                Log.e("image_18", e.message!!)
        }
    }

    /**
     * Works like datacopied but compares against a fixed date literal instead of the session date;
     * the session is read only for logging.
     */
    @Throws(IOException::class)
    fun datacopiedforVoice(
        file: File,
        source: File,
        destination: File,
    ) {
        val uri = Uri.parse(file.absolutePath)
        if (isDebug)
            Log.e("PHOTO_DATEe_3", "${uri.lastPathSegment.toString()}")

        if (!uri.lastPathSegment.toString()
                .endsWith("Sent") && !uri.lastPathSegment.toString()
                .endsWith("Private") && !uri.lastPathSegment.toString().endsWith(".nomedia")
        ) {
            val lastModDate: Date = Date(file.lastModified())
            if (isDebug)
                Log.e("imagee_10", "" + lastModDate + "----------" + session!!.getcurrentDate())

            val format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")

            val current = Date()

            try {
                val enteredDate: Date =
                    format.parse(Util.convertToCustomFormat(lastModDate.toString())!!)!!
                val currentformatedDate: Date = format.parse("04-04-2022 11:16:57")!!
                if (enteredDate.after(currentformatedDate)) {
                    if (isDebug)
                        Log.e("data_show_grt_1",
                            "Dated : ${Util.convertToCustomFormat(lastModDate.toString())}")
                    val fromFile = File(file.absolutePath)
                    val destFile = File(destination, fromFile.name)
                    if (!destFile.exists()) {
                        if (isDebug)
                            Log.e("imagee_11", fromFile.name)
                        if (isDebug)
                            Log.e("imagee_12", destFile.toString())
                        val sourceChannel = FileInputStream(fromFile).channel
                        if (isDebug)
                            Log.e("imagee_15", sourceChannel.toString())
                        val destinationChannel = FileOutputStream(destFile).channel
                        if (isDebug)
                            Log.e("imagee_16", destinationChannel.toString())
                        destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size())
                        if (isDebug)
                            Log.e("imagee_17", destFile.toString())
                        sourceChannel?.close()
                        destinationChannel?.close()
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                if (isDebug)
                    Log.e("imagee_13", e.message!!)
            }

        }
    }
}
