/*
 * Shows the app name with a typewriter animation, stores the device's 12/24-hour clock setting in
 * Session and starts NotificationService, then posts a 3-second delayed step that opens either
 * HomeActivity or IntroActivity. While that delay runs, onCreate preloads an interstitial ad,
 * empties the shared DataController caches, logs Downloads entries and refills the favourites list
 * from the private file "favouriteFiles". The delayed step runs on the main thread after onCreate
 * returns, so every later step in onCreate finishes before the next screen starts. Session is
 * created first, and the later steps that use it depend on it being set.
 */
package com.dalsafen.wachatrecovery.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.service.WAStatusFetchService
import com.dalsafen.wachatrecovery.utils.Common
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Typewriter
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {
    /**
     * Stays 0 when the TIME_12_24 setting cannot be read, and Session is then not updated.
     */
    var time_format = 0

    var arraylist: ArrayList<ImageModel> = ArrayList()

    /**
     * Assigned at the start of onCreate; later uses dereference it with !!, so they must run after
     * that assignment.
     */
    var session: Session? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Any exception skips the rest of the setup, but the navigation step stays scheduled if it
        // was posted before the failure.
        try {
            session = Session(this)

            val appName = findViewById<Typewriter>(R.id.typewriter)
            appName.setCharacterDelay(100);
            appName.animateText(resources.getString(R.string.app_name));

            if (Constants.isDebug) {
                Utils.System_out_println("splash_log =====")
            }

            try {
                // getInt throws SettingNotFoundException when the value is missing or not an
                // integer; the catch below then keeps time_format at 0.
                time_format = Settings.System.getInt(
                    contentResolver, Settings.System.TIME_12_24
                )
                session!!.setdeviceTimeFormat(time_format)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }

            if (Constants.isDebug) {
                Log.e("Device_time", "Time format: $time_format")
            }

            val serviceIntent = Intent(applicationContext, NotificationService::class.java)
            applicationContext.startService(serviceIntent)

            // The no-argument Handler binds to this thread's looper, so the block runs on the main
            // thread 3000 ms later.
            Handler().postDelayed({
                if (Constants.isDebug) Log.e("first_time", session!!.getISfirsttimeRun().toString())
                // A false first-run flag means a returning user, who goes straight to
                // HomeActivity; otherwise IntroActivity is opened.
                if (!session!!.getISfirsttimeRun()) {
                    // Set only when unset or empty, so an existing APP_DIR is kept; otherwise it
                    // becomes the app-specific external "StatusDownloader" directory.
                    if (Common.APP_DIR == null || Common.APP_DIR!!.isEmpty()) {
                        Common.APP_DIR = getExternalFilesDir("StatusDownloader")!!.path
                        Log.d("App_Path", Common.APP_DIR!!)
                    }

                    // The fetch service is started before HomeActivity opens.
                    this.startService(Intent(this, WAStatusFetchService::class.java))

                    val i = Intent(this, HomeActivity::class.java)
                    startActivity(i)
                    // finish removes the splash from the back stack, so Back does not return here.
                    finish()
                } else {
                    val i = Intent(this, IntroActivity::class.java)
                    i.putExtra("comeFrom", "splash")
                    startActivity(i)
                    finish()
                }
            }, 3000)

            Utils.loadInterstatialAd(applicationContext)

            // DataController is a singleton that outlives this activity, so its caches are emptied
            // on each launch.
            if (!DataController.getInstance()!!.hashmapForContinueNag!!.isEmpty()) {
                DataController.getInstance()!!.hashmapForContinueNag!!.clear()
            }

            if (DataController.getInstance()!!.chatListDataController!!
                    .isNotEmpty()
            ) DataController.getInstance()?.chatListDataController?.clear()

            if (DataController.getInstance()!!.singleUserChatListDataController
                    .isNotEmpty()
            ) DataController.getInstance()?.singleUserChatListDataController?.clear()

            listAllDownloads(this)

            try {
                // getSerializedObject catches IOException and ClassNotFoundException itself; this
                // catch handles anything else, such as a failed cast of the read object.
                getSerializedObject()
            } catch (e: Exception) {
                e.printStackTrace()
                if (Constants.isDebug) {
                    Log.e("data_controller_error", e.message!!)
                }
            }

            if (Constants.isDebug) {
                Log.e(
                    "data_controller",
                    DataController.getInstance()!!.favouriteDataControllerList.size.toString()
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when oldPath exists, newPath does not and renameTo succeeds. For example,
     * moving "/a/old" to "/a/new" while "/a/new" already exists returns false and overwrites
     * nothing.
     */
    fun renameFolder(oldPath: String, newPath: String): Boolean {
        val oldFolder = File(oldPath)
        val newFolder = File(newPath)

        return if (oldFolder.exists() && !newFolder.exists()) {
            oldFolder.renameTo(newFolder)
        } else {
            false
        }
    }

    /**
     * Reads one serialized Collection of ImageModel from the private "favouriteFiles" file and
     * replaces the favourites list with it. A missing file throws before the clear, so the list is
     * kept. A read that fails in readObject comes after the clear and leaves the list empty.
     */
    fun getSerializedObject() {
        try {
            val fileIn = openFileInput("favouriteFiles")
            val inFile =
                ObjectInputStream(fileIn)
            DataController.getInstance()!!.favouriteDataControllerList.clear()
            DataController.getInstance()!!.favouriteDataControllerList
                .addAll((inFile.readObject() as Collection<ImageModel>))
            inFile.close()
            fileIn.close()
            Log.e("Deserialized", "" + DataController.getInstance()!!.favouriteDataControllerList.size)
        } catch (i: IOException) {
            i.printStackTrace()
        } catch (c: ClassNotFoundException) {
            c.printStackTrace()
        }
    }

    /**
     * Queries MediaStore images on the IO dispatcher, keeps rows whose RELATIVE_PATH contains the
     * given text, and orders them newest-modified first. Each _ID is appended to the collection
     * URI, so id 42 becomes the images collection URI followed by "/42".
     */
    suspend fun getSortedWhatsAppImages(context: Context): List<Uri> {
        return withContext(Dispatchers.IO) {  // This moves the function to a background thread
            val imageList = mutableListOf<Uri>()
            val contentResolver = context.contentResolver

            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_MODIFIED
            )

            val selection = "${MediaStore.Images.Media.RELATIVE_PATH} LIKE ?"
            // The % wildcards on both sides match the text anywhere in the relative path.
            val selectionArgs = arrayOf("%WhatsApp%")

            val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC"

            contentResolver.query(
                collection,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)

                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    val contentUri = Uri.withAppendedPath(
                        collection,
                        id.toString()
                    )
                    imageList.add(contentUri)
                }
            }

            if (Constants.isDebug) Log.e(
                "WA_fetch_media_3B",
                "Fetched ${imageList.size} images"
            )

            // A null cursor from query leaves the list empty rather than failing.
            imageList
        }
    }

    /**
     * Checks the WRITE_EXTERNAL_STORAGE grant on every API level and only logs the result; it
     * neither requests the permission nor acts on it.
     */
    override fun onResume() {
        super.onResume()
        try {
            var hasPermission: Int = 0
            hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 (API level 33) and above
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            Log.e("has_permission_0", "" + hasPermission)

            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                if (Constants.isDebug) Log.e("has_permission_1", "" + hasPermission)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks every row of MediaStore.Downloads with no filter or sort order, reading the name,
     * relative path and size only to log them. Failures are caught and printed, so this step never
     * stops onCreate.
     */
    fun listAllDownloads(context: Context) {
        try {
            val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.SIZE
            )

            val cursor = context.contentResolver.query(collection, projection, null, null, null)

            cursor?.let {
                if (Constants.isDebug) Log.e("splash_data", it.toString())
                while (it.moveToNext()) {
                    if (Constants.isDebug) Log.e("splash_data_", it.toString())
                    val name =
                        it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                    val path =
                        it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
                    val size = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))

                    if (Constants.isDebug) Log.d("DownloadFile", "File: $path$name ($size bytes)")
                }
                it.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
