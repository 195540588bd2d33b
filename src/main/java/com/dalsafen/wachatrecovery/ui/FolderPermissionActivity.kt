/*
 * Requests the legacy storage permissions when the screen opens. It then lets the user grant
 * lasting read access to a media folder tree through the system folder picker, which opens at a
 * fixed path on the primary volume. When the picker returns, each direct child of the chosen tree
 * gets a same-named folder in app-specific external storage, and the time is saved through
 * Session. Tapping the path label opens DataAccessFromWhatsappFolder, and every resume starts
 * NotificationService if Utils reports it is not running. Helper methods stream documents or plain
 * files into destination paths.
 */
package com.dalsafen.wachatrecovery.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.os.storage.StorageManager
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.documentfile.provider.DocumentFile

import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.Util
import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.GlobalMethods
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FolderPermissionActivity : AppCompatActivity() {
    private lateinit var btTakePermission: Button
    private lateinit var tvPath: TextView
    private lateinit var imgPic: ImageView
    /**
     * Request code used by verifyStoragePermissions and matched in onRequestPermissionsResult; any
     * other code falls through to the superclass.
     */
    private val REQUEST_EXTERNAL_STORAGE = 1
    /**
     * Both permissions are requested together, although verifyStoragePermissions checks only the
     * write permission before asking.
     */
    private val PERMISSIONS_STORAGE = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )
    /**
     * These three fields are overwritten by every createFolders call, so after the picker loop
     * they describe only the last child folder handled.
     */
    var destinationPath = ""
    var destinationPathName = ""
    var folderName = ""
    /**
     * Created in onCreate; onActivityResult dereferences it with !!, so it must be set before any
     * picker result is processed.
     */
    var session: Session? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_permission)
        session = Session(this)
        btTakePermission = findViewById(R.id.bt_take_per)
        tvPath = findViewById(R.id.tv_path)
        imgPic = findViewById(R.id.imgPic)

        btTakePermission.setOnClickListener {
            getFolderPermission()
        }
        tvPath.setOnClickListener {
            val intent = Intent(this, DataAccessFromWhatsappFolder::class.java)
            startActivity(intent)
        }

        // Runs on every creation, but the system dialog appears only while write permission is not
        // yet granted.
        verifyStoragePermissions(this)

    }

    /**
     * Asks for a single permission only if it is not already held; the answer arrives in
     * onRequestPermissionsResult under the given requestCode.
     */
    fun givePermission(permissions: String, requestCode: Int) {
        if (ActivityCompat.checkSelfPermission(
                this,
                permissions
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(permissions), requestCode);
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // A denial of the storage request closes the activity; other codes go to the superclass.
            REQUEST_EXTERNAL_STORAGE -> {
                if (Utils.verifyPermissions(grantResults)) {
                    Toast.makeText(
                        this, getString(R.string.storage_permission_accept),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.storage_permission_denied),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The !! throws on a null activity. The request shows both PERMISSIONS_STORAGE entries even if
     * only one is missing.
     */
    fun verifyStoragePermissions(activity: Activity?) {
        val permission = ActivityCompat.checkSelfPermission(
            activity!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * The NewApi suppression covers primaryStorageVolume and createOpenDocumentTreeIntent, which
     * need API 29 or later.
     */
    @SuppressLint("NewApi")
    private fun getFolderPermission() {
        @SuppressLint("ServiceCast") val storageManager =
            application.getSystemService(STORAGE_SERVICE) as StorageManager
        val intent = storageManager.primaryStorageVolume.createOpenDocumentTreeIntent()
        // The picker intent carries the volume's root URI in this extra; the cast throws if the
        // extra is missing.
        val intParcel = intent.getParcelableExtra<Parcelable>("android.provider.extra.INITIAL_URI") as Uri
        val scheme = intParcel.toString()
        // Point the picker at the WhatsApp media folder
        val uri = Uri.parse(
            scheme.replace(
                "/root/",
                "/document/"
            ) + "%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia"
        )
        if (Constants.isDebug) {
            Log.e("whatsappp_access", uri.toString())
        }
        intent.putExtra("android.provider.extra.INITIAL_URI", uri)
        // Asks the picker to show internal storage roots, which it can hide by default.
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
        startActivityForResult(intent, 1234)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick is handled; a cancelled picker leaves the path label and folders
        // untouched.
        if (resultCode == RESULT_OK) {

            val treeUri = data?.data
            tvPath.text = treeUri.toString()
            if (treeUri != null) {
                // Persisting the grant keeps read access to the tree after the app restarts. Only
                // the read flag is taken, so the tree cannot be written through this grant.
                contentResolver.takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                val fileDoc = DocumentFile.fromTreeUri(applicationContext, treeUri!!)
                // listFiles returns only direct children, so nested subfolders get no folder of
                // their own. The name!! throws if a child has no display name.
                for (file in fileDoc!!.listFiles()) {
                    file.uri.toString()
                    GlobalMethods.System_out_Println("Whatsapp Folder path :" + file.uri)
                    GlobalMethods.System_out_Println("Whatsapp Folder Name :" + file.name)
                    createFolders(file.name!!)
                }

                // The pick time is saved as text in the dd-MM-yyyy hh:mm:ss pattern through
                // Session.setcurrentDate.
                val formatter: DateFormat = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                val todayDate = formatter.format(Calendar.getInstance().time)
                session!!.setcurrentDate(todayDate)
            }
        }
    }


    /**
     * getExternalFilesDir resolves a directory under the app's own external files area. For
     * example, a child named "Images" maps to <app files>/media/Images. mkdirs runs only when that
     * directory is missing, and the toasts appear only in debug builds.
     */
    private fun createFolders(folder_name: String) {
        folderName = folder_name
        val whatFolderPath = getExternalFilesDir("media/$folder_name").toString()
        destinationPath = whatFolderPath
        val destinationFolder = File(destinationPath)
        if (Constants.isDebug) {
            Toast.makeText(this, "Folder  At :" + destinationFolder.path, Toast.LENGTH_LONG).show()
        }
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs()
            if (Constants.isDebug) {
                Toast.makeText(
                    this,
                    "Folder Created At :" + destinationFolder.path,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Returns at once when the URI's last path segment ends in "Sent", "Private" or ".nomedia".
     * Otherwise it only makes sure the folder under the external storage root's
     * Android/media/com.whatsappNoti/<folderName>/ exists. Any exception is logged, not thrown.
     */
    private fun copydataa(uri: Uri, folderName: String, uri_path: Uri) {
        try {
            if (uri.lastPathSegment.toString().endsWith("Sent") || uri.lastPathSegment.toString()
                    .endsWith("Private") || uri.lastPathSegment.toString().endsWith(".nomedia")
            ) {
                return
            }
            Log.e("image_10", uri.lastPathSegment.toString())
            val person = uri.lastPathSegment.toString()
            Log.e("image_101", person.toString())
            val file = File(person.toString())
            Log.e("image_111", Date(file.lastModified()).toString())
            val folderPath =
                Environment.getExternalStorageDirectory()
                    .toString() + "/Android/media/com.whatsappNoti/" + folderName + "/"
            val f1 = File(folderPath)
            if (Constants.isDebug) {
                Toast.makeText(this, "Folder  At :" + f1.path, Toast.LENGTH_LONG).show()
            }
            if (!f1.exists()) {
                f1.mkdirs()
                if (Constants.isDebug) {
                    Toast.makeText(this, "Folder Created At :" + f1.path, Toast.LENGTH_LONG)
                        .show()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.e("error_img", e.message!!)
        }
    }

    /**
     * Streams the document at uri into destinationPath + file_name in 1024-byte chunks. Because
     * the two parts are joined with no separator, destinationPath must end with "/". The path is
     * returned even when the copy fails, since the catch only logs.
     */
    private fun copyFileToInternalStorage(
        uri: Uri,
        file_name: String,
        destinationPath: String
    ): String {
        Log.e("right_1", uri.toString())
        Log.e("right_2", file_name)
        Log.e("right_3", destinationPath)
        // Maps a document ID such as "primary:Android/x.jpg" to
        // "/storage/emulated/0/Android/x.jpg"; the result is used only for logging here.
        val replacePrimary = uri.lastPathSegment!!
            .replace("primary:", "/storage/emulated/0/")
        val uri_path = Uri.parse(replacePrimary)
        Log.e("right_4", uri_path.toString())
        // The !! throws if the provider returns no cursor; the cursor is only moved to its first
        // row and is not read.
        val returnCursor = contentResolver.query(
            uri, arrayOf(
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
            ), null, null, null
        )!!
        Log.e("right_5", uri_path.toString())
        returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        returnCursor.moveToFirst()
        Log.e("right_6", uri_path.toString())
        val file = File("$destinationPath$file_name")
        Log.e("right_6", file.toString())
        try {
            val inputStream = contentResolver.openInputStream(uri)!!
            Log.e("right_7", uri_path.toString())
            val outputStream = FileOutputStream(file)
            var read = 0
            val buffers = ByteArray(1024)
            while (inputStream.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }
            inputStream.close()
            outputStream.close()
        } catch (e: java.lang.Exception) {
            Log.e("right_9", e.message!!)
        }
        return file.path
    }

    /**
     * Maps the document ID's "primary:" prefix to a plain path, then reads that file's
     * modification time. The time is reformatted through Util.convertToCustomFormat and parsed
     * with the same pattern as the cutoff. The file is copied only when that time is after the
     * cutoff.
     */
    fun savefile(sourceuri: Uri, file_name: String, destinationPath: String) {
        Log.e("file_1", sourceuri.lastPathSegment!!)
        Log.e("file_2", file_name)
        Log.e("file_3", destinationPath)
        val replacePrimary = sourceuri.lastPathSegment!!
            .replace("primary:", "/storage/emulated/0/")
        val file = File(replacePrimary)
        // lastModified returns 0 for a missing file, which gives the epoch; that is before the
        // cutoff, so such a file is skipped.
        val lastModDate = Date(file.lastModified())
        val format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
        val date = Date()
        var date2 = Date()
        date2 =
            format.parse(Util.convertToCustomFormat(lastModDate.toString())) as Date
        val cutOffDate = format.parse("01-08-2022 11:16:57") as Date
        // Only files modified after the fixed cutoff date are copied
        if (date2.after(cutOffDate)) {
            val sourceFilePath = replacePrimary
            val destinationFilePath = destinationPath + file_name
            Log.e("file_4", sourceFilePath)
            Log.e("file_5", destinationFilePath)
            var bis: BufferedInputStream? = null
            var bos: BufferedOutputStream? = null
            try {
                bis =
                    BufferedInputStream(FileInputStream(sourceFilePath))
                bos = BufferedOutputStream(
                    FileOutputStream(
                        destinationFilePath,
                        false
                    )
                )
                val buf = ByteArray(1024)
                var read = bis.read(buf)
                while (read != -1) {
                    bos.write(buf, 0, read)
                    read = bis.read(buf)
                }
                bis.close()
                bos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    bis?.close()
                    bos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Looks up the "_data" column through the activity-managed managedQuery cursor. Any exception,
     * including a missing column from getColumnIndexOrThrow, yields null.
     */
    private fun getRealPathFromURI(contentUri: Uri): String? {
        return try {
            val cursor =
                managedQuery(contentUri, arrayOf("_data"), null, null, null)
            val column_index = cursor.getColumnIndexOrThrow("_data")
            cursor.moveToFirst()
            cursor.getString(column_index)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.e("file__", e.message!!)
            null
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on each resume, so the service is started again whenever Utils reports it
        // stopped; the second check only feeds the log.
        if (!Utils.isMyServiceRunning(NotificationService::class.java, this)) {
            Log.e(
                "isMyService_0",
                Utils.isMyServiceRunning(NotificationService::class.java, this).toString()
            )
            startService(
                Intent(this, NotificationService::class.java)
            )
        } else {
            Log.e(
                "isMyService_1",
                Utils.isMyServiceRunning(NotificationService::class.java, this).toString()
            )
        }
    }
}
