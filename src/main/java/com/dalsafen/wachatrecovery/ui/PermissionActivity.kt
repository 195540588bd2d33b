/*
 * Guides the user through granting storage access, access to a picked media folder,
 * notification-listener access and, on some manufacturers, an auto-start setting. Each row's
 * TextView turns green and unclickable once its permission is granted. Taps in onClick open system
 * dialogs, settings screens or the document-tree picker. Their results come back through the
 * permission launcher, onRequestPermissionsResult, onActivityResult and two 200 ms polling
 * Runnables, and onResume re-reads the live state whenever the screen returns. "Granted" is stored
 * mostly as each row's isClickable flag, plus isAllDirectoryCreated and isMediaPermissionGiven.
 * When every required row is done, a repeated completion check marks the session as no longer
 * first run, opens DataAccessFromWhatsappFolder and finishes this activity.
 */
package com.dalsafen.wachatrecovery.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.documentfile.provider.DocumentFile

import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A single onClick, dispatched by view id, serves all five buttons, because the activity registers
 * itself as their listener.
 */
class PermissionActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult acts
     * only on results carrying this code.
     */
    private val REQUEST_EXTERNAL_STORAGE = 1

    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Row buttons, null until onCreate binds them. A row whose isClickable is false is read by the
     * completion checks as already granted.
     */
    var txtAllowMedia: TextView? = null

    var txtAllowStorage: TextView? = null

    var txtAllowNotiAccess: TextView? = null

    var txtAllowAutoStart: TextView? = null

    var rlAutoStart: RelativeLayout? = null

    var txtFinish: TextView? = null

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, the
     * main thread; it runs checkSettingOn.
     */
    var handlerAutoBack: Handler = Handler()

    /**
     * Counts taps on the storage row: each tap adds one and each OK in showDialogForPermission
     * subtracts one. On API 33+, checkStoragePermission shows that dialog only when media
     * permissions are missing and the count is exactly 2. For example, two taps bring it to 2 and
     * the next check shows the dialog; OK drops it to 1, so one more tap is needed before it can
     * show again.
     */
    var isClickTwoTime = 0

    /**
     * Runtime permissions requested below API 33.
     */
    var storage_permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Media permissions requested on API 33 (TIRAMISU) and above, where they replace the
     * external-storage pair.
     */
    var storage_permissions_33 = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_VIDEO
    )

    /**
     * Path of the last directory built by createFolders; each call overwrites it.
     */
    var destinationPath: String = ""


    var destinationPathName: String = ""


    val manufacturer = Build.MANUFACTURER.toLowerCase()

    /**
     * Set after the tree-picker result has been mirrored into local folders. The completion checks
     * accept it in place of the media row being unclickable.
     */
    var isAllDirectoryCreated = false
    var session: Session? = null
    /**
     * Holds the auto-start dialog so that its button listeners, which read this field when
     * clicked, can dismiss it.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Makes checkAllFileSettingOn handle the first all-files grant only once; this class only ever
     * sets it to true.
     */
    var isgivePermission: Boolean = false

    /**
     * Chooses the permission set for the running SDK level; verifyStoragePermissions asks for
     * exactly this array.
     */
    fun permissions():Array<String>
    {
     return   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         storage_permissions_33
        }
        else
         storage_permissions
    }

    private var mPermissionLauncher: ActivityResultLauncher<String>? = null


    /**
     * Polls every 200 ms while the user is on the notification-listener settings screen. On API
     * 30+, as soon as access shows as enabled, it starts this activity again to bring it to the
     * front and stops re-posting. Below API 23, or once this activity is destroyed, it stops at
     * once.
     */
    var checkSettingOn = object : Runnable {
        override fun run() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isDestroyed) {
                return
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.e("redirect_log_0", isNotificationServiceEnabled().toString() + "")
                if (isNotificationServiceEnabled()) {
                    Log.e("redirect_log_1", applicationContext.toString() + "")
                    try {
                        startActivity(
                            Intent(
                                applicationContext,
                                PermissionActivity::class.java
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("redirect_log_7", e.message!!)
                    }
                    return
                } else {
                    Log.e("redirect_log_2", isNotificationServiceEnabled().toString() + "")
                }
            }
            // Below API 30 the block above is skipped, so the loop keeps re-posting every 200 ms
            // without checking anything until the activity is destroyed.
            handlerAutoBack.postDelayed(this, 200)
        }
    }

    /**
     * Binds views, creates the Session, wires all click listeners and registers the permission
     * launcher. The launcher is registered here because the Activity Result API requires
     * registration before the activity reaches the started state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        session = Session(this)
        txtAllowMedia = findViewById(R.id.txtAllowMedia)
        txtAllowStorage = findViewById(R.id.txtAllowStorage)
        txtAllowNotiAccess = findViewById(R.id.txtAllowNotiAccess)
        txtAllowAutoStart = findViewById(R.id.txtAllowAutoStart)
        rlAutoStart = findViewById(R.id.rlAutoStart)
        txtFinish = findViewById(R.id.txtFinish)

        // The auto-start row is shown only on the manufacturers that need it. Elsewhere it is
        // hidden, and the completion checks take the GONE branch, which does not look at
        // txtAllowAutoStart.
        if (!Utils.isNeedAutoStartPermission()) {
            rlAutoStart!!.visibility = View.GONE
        }

        txtAllowStorage!!.setOnClickListener(this)
        txtAllowMedia!!.setOnClickListener(this)
        txtAllowNotiAccess!!.setOnClickListener(this)
        txtAllowAutoStart!!.setOnClickListener(this)
        txtFinish!!.setOnClickListener(this)


        // Launcher for one runtime permission: a grant marks the storage row done, and a denial
        // opens the settings-redirect dialog. It does not run the completion check or set
        // isMediaPermissionGiven; those come from onResume.
        mPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean? ->
            if (isGranted!!) {
                txtAllowStorage!!.isClickable = false
                txtAllowStorage!!.text = resources.getString(R.string.st_allowed)
                txtAllowStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_check,
                    0
                )
                txtAllowStorage!!.setBackgroundResource(R.drawable.rect_green_border)
            } else {
                AfterDenialPermission()
            }
        }
    }


    /**
     * Checks READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE on every API level but requests the
     * set from permissions(). A request is made only when both checks are denied. If either one is
     * granted, nothing is requested and nothing is shown. The result arrives in
     * onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
     */
    fun verifyStoragePermissions(activity: Activity?) {

        val permission1 =
            ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        val permission2 =
            ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permission1 != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity, permissions(),
                REQUEST_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Reads the current grants and, if the needed set is complete, marks the storage row allowed
     * and sets isMediaPermissionGiven. On API 33+ all three media permissions must be granted, and
     * a single missing one counts as not granted. Below 33 both external-storage permissions are
     * required, and a missing one shows no dialog.
     */
    fun checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission1 =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
            val permission2 =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO)
            val permission3 =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO)
            if (permission1 == PackageManager.PERMISSION_GRANTED &&  permission2 == PackageManager.PERMISSION_GRANTED&& permission3 == PackageManager.PERMISSION_GRANTED) {
                txtAllowStorage!!.isClickable = false
                txtAllowStorage!!.text = resources.getString(R.string.st_allowed)
                txtAllowStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_check,
                    0
                )
                txtAllowStorage!!.setBackgroundResource(R.drawable.rect_green_border)
                isMediaPermissionGiven = true
            } else if (isClickTwoTime == 2) {
                showDialogForPermission()
            }
        } else {
            val permission1 =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val permission2 =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
                txtAllowStorage!!.isClickable = false
                txtAllowStorage!!.text = resources.getString(R.string.st_allowed)
                txtAllowStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_check,
                    0
                )
                txtAllowStorage!!.setBackgroundResource(R.drawable.rect_green_border)
                isMediaPermissionGiven = true
            }
        }
    }

    /**
     * Builds a new dialog on each call. A newly created dialog is not yet showing, so the
     * isShowing check passes. The dialog cannot be cancelled, so the user has to tap OK, which
     * opens this app's details page in system settings and lowers isClickTwoTime by one.
     */
    fun showDialogForPermission() {

        val dialog: AlertDialog = AlertDialog.Builder(this).create()

        if (dialog.isShowing == false) {
            dialog.setTitle("Permission")
            dialog.setMessage("You denied this permission, so please grant this permission from app info to click on OK button. ")
            dialog.setCancelable(false)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, which ->
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
                dialog.dismiss()
                isClickTwoTime--
            }
            dialog.show()
        }

    }

    /**
     * Reads only grantResults[0], the first entry of permissions(): WRITE_EXTERNAL_STORAGE below
     * 33 and READ_MEDIA_IMAGES on 33+. An empty result array, as delivered for an interrupted
     * request, matches neither branch and leaves the screen unchanged.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The storage row is refreshed first so that the completion check below sees the grant
            // that just arrived.
            checkStoragePermission()
            // Completion check with the auto-start row shown: auto-start tapped, listener enabled,
            // media row done or folders created, and storage row done. The return after finish()
            // keeps the GONE check from running as well.
            if (rlAutoStart!!.visibility == View.VISIBLE) {
                if (txtAllowAutoStart!!.isClickable == false && isNotificationServiceEnabled()) {
                    if (txtAllowMedia!!.isClickable == false || isAllDirectoryCreated) {
                        if (txtAllowStorage!!.isClickable == false) {
                            txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                            txtFinish!!.setClickable(true)
                            session!!.setIsFirstTimeRun(false)
                            session!!.setIsAllPermission(false)
                            val intent = Intent(this, DataAccessFromWhatsappFolder::class.java)
                            startActivity(intent)
                            finish()
                            if (Constants.isDebug) Log.e("tap_finish_0", "tap_finish")
                            return
                        }
                    }
                }
            }
            // Same completion check for devices that hide the auto-start row, which leaves that
            // row out of the requirement.
            if (rlAutoStart!!.visibility == View.GONE) {
                if (isNotificationServiceEnabled()) {
                    if (txtAllowMedia!!.isClickable == false || isAllDirectoryCreated) {
                        if (txtAllowStorage!!.isClickable == false) {
                            txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                            txtFinish!!.setClickable(true)
                            session!!.setIsFirstTimeRun(false)
                            session!!.setIsAllPermission(false)
                            val intent = Intent(this, DataAccessFromWhatsappFolder::class.java)
                            startActivity(intent)
                            finish()
                            if (Constants.isDebug) Log.e("tap_finish_1", "tap_finish")
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            val dialog: AlertDialog = AlertDialog.Builder(this).create()

            if (dialog.isShowing == false) {
                dialog.setTitle("Permission")
                dialog.setMessage("You denied this permission, so please grant this permission from app info to click on OK button. ")
                dialog.setCancelable(false)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, which ->
                    val intent =
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtAllowMedia -> {
                // Below API 29 the media subfolders are listed straight from the file path; from
                // 29 on, the user picks the folder with the document-tree picker.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    getFolderList()
                }
                else {
                    getFolderPermission()
                }
            }

            R.id.txtAllowStorage -> {
                // The tap is counted before requesting, so checkStoragePermission can tell a
                // second unanswered tap apart.
                isClickTwoTime++
                verifyStoragePermissions(this)

            }

            R.id.txtAllowNotiAccess -> {
                if (!isNotificationServiceEnabled()) {
                    val intent = Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    intent.addFlags(0x00800000)
                    // Request code 101 is handled separately in onActivityResult, before the
                    // tree-picker branch.
                    startActivityForResult(intent, 101)
                    // Any pending poll is removed before posting, so repeated taps run one polling
                    // loop rather than several at once.
                    this.handlerAutoBack.removeCallbacks(this.checkSettingOn)
                    this.handlerAutoBack.post(this.checkSettingOn)
                }

            }

            R.id.txtAllowAutoStart -> {
                // The auto-start dialog opens only on devices that Utils reports as needing it;
                // elsewhere the tap does nothing.
                if (Utils.isNeedAutoStartPermission()) {
                    if (Constants.isDebug) Log.e("pref_value_is = ", session!!.getISfirsttimeRun().toString()+"")
                    checkAccessibilityService()
                }
            }

            R.id.txtFinish -> {
                // Finish accepts the tap when the media row is done and the listener is enabled;
                // it does not look at the storage or auto-start rows.
                if (txtAllowMedia!!.isClickable == false && isNotificationServiceEnabled()) {
                    session!!.setIsFirstTimeRun(false)
                    session!!.setIsAllPermission(false)
                    val intent = Intent(this, DataAccessFromWhatsappFolder::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    Toast.makeText(this, "Please give all the permissions", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    /**
     * Opens the system folder picker for the primary volume, starting at a path inside the media
     * folder. The default INITIAL_URI extra is a tree-root URI. Replacing "/root/" with
     * "/document/" and appending the encoded path turns it into a document URI. For example, a
     * value ending in /root/primary becomes /document/primary followed by the encoded path. The
     * picked tree returns under request code 1234.
     */
    private fun getFolderPermission() {
        val storageManager = application.getSystemService(STORAGE_SERVICE) as StorageManager
        val volume: StorageVolume = storageManager.primaryStorageVolume
        val intent: Intent = volume.createOpenDocumentTreeIntent()
        val someUri = intent.getParcelableExtra<Parcelable>("android.provider.extra.INITIAL_URI") as Uri
        var scheme = someUri.toString()
        // Point the tree picker's initial location at WhatsApp's media folder
        scheme =
            scheme.replace("/root/", "/document/") + "%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia"
        val uri = Uri.parse(scheme)
        if (Constants.isDebug) Log.e("whatsappp_access", uri.toString())
        intent.putExtra("android.provider.extra.INITIAL_URI", uri)
        // The persistable grant flag set here lets onActivityResult call
        // takePersistableUriPermission on the returned tree.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        startActivityForResult(intent, 1234)
    }


    /**
     * Set by checkStoragePermission once the storage grants are present; onResume uses it on API
     * 30+ to re-apply the green storage row.
     */
    var isMediaPermissionGiven = false


    /**
     * Only RESULT_OK is handled; any other result code, including a cancelled picker, skips
     * everything below. The body runs inside a try, so a failure only prints a stack trace and
     * leaves the rows as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        if (resultCode == RESULT_OK) {
            try {
                // MANAGE_STORAGE (90) comes from requestAllFileAccessPermission. The storage row
                // is marked only if all-files access really is granted on API 30+.
                if (requestCode == MANAGE_STORAGE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            txtAllowStorage!!.isClickable = false
                            txtAllowStorage!!.text = resources.getString(R.string.st_allowed)
                            txtAllowStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_check,
                                0
                            )
                            txtAllowStorage!!.setBackgroundResource(R.drawable.rect_green_border)
                            if (rlAutoStart!!.visibility == View.VISIBLE) {
                                if (txtAllowAutoStart!!.isClickable == false && isNotificationServiceEnabled()) {
                                    if (txtAllowMedia!!.isClickable == false || isAllDirectoryCreated) {
                                        if (txtAllowStorage!!.isClickable == false) {
                                            txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                                            txtFinish!!.setClickable(true)
                                            session!!.setIsFirstTimeRun(false)
                                            session!!.setIsAllPermission(false)
                                            val intent =
                                                Intent(
                                                    this,
                                                    DataAccessFromWhatsappFolder::class.java
                                                )
                                            startActivity(intent)
                                            finish()
                                            if (Constants.isDebug) Log.e("tap_finish_0", "tap_finish")
                                            return
                                        }
                                    }
                                }
                            }
                            if (rlAutoStart!!.visibility == View.GONE) {
                                if (isNotificationServiceEnabled()) {
                                    if (txtAllowMedia!!.isClickable == false || isAllDirectoryCreated) {
                                        if (txtAllowStorage!!.isClickable == false) {
                                            txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                                            txtFinish!!.setClickable(true)
                                            session!!.setIsFirstTimeRun(false)
                                            session!!.setIsAllPermission(false)
                                            val intent =
                                                Intent(
                                                    this,
                                                    DataAccessFromWhatsappFolder::class.java
                                                )
                                            startActivity(intent)
                                            finish()
                                            if (Constants.isDebug) Log.e("tap_finish_1", "tap_finish")
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Result of the notification-listener settings screen. When access is on, the
                    // activity is started again to bring it forward; otherwise the row label is
                    // reset. The return stops the result from being treated as a folder pick.
                    if (requestCode == 101) {
                        Log.e("redirect_log_3", requestCode.toString() + "")
                        Log.e("redirect_log_4", isNotificationServiceEnabled().toString() + "")
                        if (isNotificationServiceEnabled()) {
                            Log.e("redirect_log_5", isNotificationServiceEnabled().toString() + "")
                            startActivity(
                                Intent(
                                    applicationContext,
                                    PermissionActivity::class.java
                                )
                            )
                        } else {
                            Log.e("redirect_log_6", isNotificationServiceEnabled().toString() + "")
                            txtAllowNotiAccess!!.setText(resources.getString(R.string.st_allow))
                        }
                        return
                    }
                    // Any other request code is handled as a tree-picker result. With no data URI,
                    // the !! below throws, the catch swallows it, and no folders or timestamps are
                    // written.
                    val intentData = result?.data
                    val dataStr = result?.data
                    // Kept in Constants for other screens, and also stored under the "imageURI"
                    // key in the "PREFS_NAME" preferences file.
                    Constants.treeUri = dataStr!!
                    val sharedPref = getSharedPreferences(
                        "PREFS_NAME",
                        MODE_PRIVATE
                    )
                    val editor = sharedPref.edit()
                    editor.putString("imageURI", intentData.toString())
                    editor.apply()
                    if (intentData != null) {
                        // Takes a persistable read/write grant so that the picked tree stays
                        // accessible after the app restarts, instead of only while this activity
                        // runs.
                        contentResolver.takePersistableUriPermission(
                            intentData,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        val documentFile =
                            DocumentFile.fromTreeUri(applicationContext, intentData)
                        val files = documentFile!!.listFiles()
                        // Mirrors only the direct children of the picked folder, not deeper
                        // levels. Children without a name are skipped, and ".Statuses" is created
                        // as "Statuses", without the leading dot.
                        for (file in files) {
                            val uriString = file.uri.toString()
                            if (file.name != null) {
                                if (file.name == ".Statuses") {
                                    createFolders("Statuses")
                                } else {
                                    createFolders(file.name)
                                }
                            }
                        }
                        // Marks the media row done even if the folder had no children.
                        isAllDirectoryCreated = true
                        txtAllowMedia!!.isClickable = false
                        txtAllowMedia!!.text = resources.getString(R.string.st_allowed)
                        txtAllowMedia!!.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_check,
                            0
                        )
                        txtAllowMedia!!.setBackgroundResource(R.drawable.rect_green_border)
                        // The pattern uses hh, a 12-hour clock with no AM/PM marker, so 14:05:09
                        // is stored as 02:05:09. Below API 29 the value is formatted again with
                        // the default locale and overwrites the first one.
                        val c = Calendar.getInstance().time
                        val df = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                        val sDate = df.format(c)
                        Log.e("cuurent_date", "$sDate")
                        session!!.setcurrentDate(sDate)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            val c1 = Date()
                            val df1 =
                                SimpleDateFormat(
                                    "dd-MM-yyyy hh:mm:ss",
                                    Locale.getDefault()
                                )
                            val currentDate = df1.format(c1)
                            session!!.setcurrentDate(currentDate)
                        }
                        // Records a second timestamp from Utils for chat media, separate from the
                        // formatted date above.
                        session!!.setstoringTimeForChatMedia(Utils.currentStoringTime())
                        txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Pre-API-29 path: creates a local folder for each directory under WhatsApp/media on external
     * storage. listFiles returns null when the folder is missing or unreadable; that case is
     * treated as empty, and the row is still marked allowed. isAllDirectoryCreated is not set
     * here; the unclickable media row satisfies the completion checks instead.
     */
    fun getFolderList() {
        val imagefolderPath = Environment.getExternalStorageDirectory()
            .toString() + "/WhatsApp/media/"
        val files = File(imagefolderPath).listFiles()
        for (file in files ?: emptyArray()) {
            if (file.isDirectory) {
                createFolders(file.name)
            }
        }
        txtAllowMedia!!.isClickable = false
        txtAllowMedia!!.text = resources.getString(R.string.st_allowed)
        txtAllowMedia!!.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_check,
            0
        )
        txtAllowMedia!!.setBackgroundResource(R.drawable.rect_green_border)
    }

    /**
     * Started by requestAllFileAccessPermission and run on handler every 200 ms on API 30+. The
     * first time all-files access reads as granted, it marks the storage row and runs the
     * completion check. Below API 30 it does not re-post, so it runs once.
     */
    var checkAllFileSettingOn = object : Runnable {
        override fun run() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }

            if (Constants.isDebug) Log.e("permission_4","request code")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    if (isgivePermission == false)
                    {
                        isgivePermission = true
                        if (Constants.isDebug) Log.e("permission_5","request code")
                        if (Environment.isExternalStorageManager()) {
                            txtAllowStorage!!.isClickable = false
                            txtAllowStorage!!.text = resources.getString(R.string.st_allowed)
                            txtAllowStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_check,
                                0
                            )
                            txtAllowStorage!!.setBackgroundResource(R.drawable.rect_green_border)
                            if (rlAutoStart!!.visibility == View.VISIBLE) {
                                if (txtAllowAutoStart!!.isClickable == false && isNotificationServiceEnabled()) {
                                    if (txtAllowMedia!!.isClickable == false || isAllDirectoryCreated) {
                                        if (txtAllowStorage!!.isClickable == false) {
                                            txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                                            txtFinish!!.setClickable(true)
                                            session!!.setIsFirstTimeRun(false)
                                            session!!.setIsAllPermission(false)
                                            val intent =
                                                Intent(
                                                    this@PermissionActivity,
                                                    DataAccessFromWhatsappFolder::class.java
                                                )
                                            startActivity(intent)
                                            finish()
                                            if (Constants.isDebug) Log.e("tap_finish_0", "tap_finish")
                                        }
                                    }
                                }
                            }
                            if (rlAutoStart!!.visibility == View.GONE) {
                                if (isNotificationServiceEnabled()) {
                                    if (txtAllowMedia!!.isClickable == false || isAllDirectoryCreated) {
                                        if (txtAllowStorage!!.isClickable == false) {
                                            txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                                            txtFinish!!.setClickable(true)
                                            session!!.setIsFirstTimeRun(false)
                                            session!!.setIsAllPermission(false)
                                            val intent =
                                                Intent(
                                                    this@PermissionActivity,
                                                    DataAccessFromWhatsappFolder::class.java
                                                )
                                            startActivity(intent)
                                            finish()
                                            if (Constants.isDebug) Log.e("tap_finish_1", "tap_finish")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The re-post sits outside the grant checks, so polling continues after the grant
                // as well.
                handler.postDelayed(this, 200)
            }
        }
    }

    /**
     * Handler on the constructing thread that drives checkAllFileSettingOn.
     */
    var handler = Handler()
    /**
     * Last name passed to createFolders.
     */
    var folderName: String = ""

    /**
     * Builds a per-name directory under the app's external files "media" directory. For example,
     * "Statuses" maps to .../files/media/Statuses. mkdirs also creates missing parent directories,
     * and an existing folder is left as it is, so repeated or duplicate names do no harm. A null
     * name throws on the !!.
     */
    private fun createFolders(name: String?) {
        folderName = name!!
        destinationPath = getExternalFilesDir("media/$folderName").toString()
        val folder = File(destinationPath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
    }

    /**
     * The secure setting holds the enabled listeners as flattened ComponentNames joined by ':'.
     * For example, "a.b/a.b.L:c.d/c.d.M" splits into two entries. A match needs only the package
     * name, so any listener component of this app counts. A null or empty setting, or an entry
     * that cannot be parsed, yields false. Each call reads the setting again.
     */
    private fun isNotificationServiceEnabled(): Boolean {
        val cn = packageName
        Log.e("redirect_log_6", cn)
        val flat = Settings.Secure.getString(
            contentResolver,
            ENABLED_NOTIFICATION_LISTENERS
        )
        if (!TextUtils.isEmpty(flat)) {
            for (name in flat.split(":".toRegex()).toTypedArray()) {
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }


    /**
     * Shows the auto-start dialog from a custom layout; the dialog cannot be cancelled and its
     * cancel button is hidden. Tapping enable marks the auto-start row done, making it
     * unclickable, before Utils.checkDeviceManufacturer runs. The completion checks therefore
     * count the row as done once the tap happens, whatever the following screen does.
     */
    fun checkAccessibilityService() {
        val builder = AlertDialog.Builder(this)
        val layout: View =
            LayoutInflater.from(this).inflate(R.layout.autostart_dialog, null)
        builder.setView(layout)
        builder.setCancelable(false)

        val titleMessage: TextView = layout.findViewById(R.id.titleMessage)
        val title: TextView = layout.findViewById(R.id.title)
        val txtOk: TextView = layout.findViewById(R.id.txtOk)
        txtOk.setText(resources.getString(R.string.st_enable))
        val txtCancel: TextView = layout.findViewById(R.id.txtCancel)
        txtCancel.setVisibility(View.GONE)
        title.setText(resources.getString(R.string.app_name))
        titleMessage.setText(Html.fromHtml(resources.getString(R.string.auto_start_permission)))
        txtOk.setOnClickListener { v ->
            alertDialog?.dismiss()
            txtAllowAutoStart!!.setBackgroundResource(R.drawable.rect_green_border)
            txtAllowAutoStart!!.setText(resources.getString(R.string.st_allowed))
            txtAllowAutoStart!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0)
            txtAllowAutoStart!!.setClickable(false)
            Utils.checkDeviceManufacturer(this)
        }
        txtCancel.setOnClickListener { v -> alertDialog?.dismiss() }
        // The dialog is stored before it is shown, so the listeners above find it set when they
        // dismiss it.
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Each return to the screen restarts NotificationService if it is not running, re-reads the
     * storage and listener grants, and runs the completion check. On API 30+ it then re-applies
     * the storage row from isMediaPermissionGiven. Everything runs inside a try, so a failure is
     * printed instead of crashing the activity.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (!Utils.isMyServiceRunning(
                    NotificationService::class.java,
                    this
                )
            ) {
                if (Constants.isDebug) Log.e(
                    "isMyService_0",
                    Utils.isMyServiceRunning(NotificationService::class.java, this).toString() + ""
                )
                startService(Intent(this, NotificationService::class.java))
            } else {
                if (Constants.isDebug) Log.e(
                    "isMyService_1",
                    Utils.isMyServiceRunning(NotificationService::class.java, this).toString() + ""
                )
            }
            // Refreshed before the completion checks so that grants made in system settings while
            // away are counted.
            checkStoragePermission()
            if (isNotificationServiceEnabled()) {
                txtAllowNotiAccess!!.isClickable = false
                txtAllowNotiAccess!!.text = resources.getString(R.string.st_allowed)
                txtAllowNotiAccess!!.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_check,
                    0
                )
                txtAllowNotiAccess!!.setBackgroundResource(R.drawable.rect_green_border)
            }

            if (rlAutoStart!!.visibility == View.VISIBLE) {
                if (txtAllowAutoStart!!.isClickable == false && isNotificationServiceEnabled()) {
                    if (txtAllowMedia!!.isClickable == false || isAllDirectoryCreated) {
                        if (txtAllowStorage!!.isClickable == false) {
                            txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                            txtFinish!!.setClickable(true)
                            session!!.setIsFirstTimeRun(false)
                            session!!.setIsAllPermission(false)
                            val intent = Intent(this, DataAccessFromWhatsappFolder::class.java)
                            startActivity(intent)
                            finish()
                            if (Constants.isDebug) Log.e("tap_finish_0", "tap_finish")
                        }
                    }
                }
            }
            if (rlAutoStart!!.visibility == View.GONE) {
                if (isNotificationServiceEnabled()) {
                    if (txtAllowMedia!!.isClickable == false || isAllDirectoryCreated) {
                        if (txtAllowStorage!!.isClickable == false) {
                            txtFinish!!.setBackgroundResource(R.drawable.rect_green_border)
                            txtFinish!!.setClickable(true)
                            session!!.setIsFirstTimeRun(false)
                            session!!.setIsAllPermission(false)
                            val intent = Intent(this, DataAccessFromWhatsappFolder::class.java)
                            startActivity(intent)
                            finish()
                            if (Constants.isDebug) Log.e("tap_finish_1", "tap_finish")
                        }
                    }
                }
            }
            // Runs after the completion check, so this re-marking affects only the row shown on
            // screen during this pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (isMediaPermissionGiven) {
                    txtAllowStorage!!.isClickable = false
                    txtAllowStorage!!.text = resources.getString(R.string.st_allowed)
                    txtAllowStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_check,
                        0
                    )
                    txtAllowStorage!!.setBackgroundResource(R.drawable.rect_green_border)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) Constants.Systeam_out_println("testing step Exception = " + e.message)
        }
    }


    private fun hasAllFilesPermission(): Boolean {
        return Environment.isExternalStorageManager()
    }

    private fun storagePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestAllFileAccessPermission()
        } else {
            verifyStoragePermissions(this)
        }
    }

    /**
     * Opens this app's own all-files-access settings page, for example "package:x.y" for a package
     * x.y. If starting it throws, it falls back to the general all-files-access list. Both paths
     * also start checkAllFileSettingOn, so the grant is caught even when no MANAGE_STORAGE result
     * arrives.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    fun requestAllFileAccessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val intent = Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                )
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data =
                    Uri.parse(
                        String.format(
                            "package:%s",
                            applicationContext.packageName
                        )
                    )
                intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivityForResult(intent, MANAGE_STORAGE)
                handler.post(checkAllFileSettingOn)
            } catch (e: Exception) {
                val intent = Intent()
                intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivityForResult(intent, MANAGE_STORAGE)
                handler.post(checkAllFileSettingOn)
            }
        }
    }

    /**
     * Called by the permission launcher on denial. It shows the same non-cancellable
     * settings-redirect dialog as showDialogForPermission, but does not change isClickTwoTime.
     */
    fun AfterDenialPermission() {
        val dialog: AlertDialog = AlertDialog.Builder(this).create()

        if (dialog.isShowing == false) {
            dialog.setTitle("Permission")
            dialog.setMessage("You denied this permission, so please grant this permission from app info to click on OK button. ")
            dialog.setCancelable(false)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { dialog, which ->
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    companion object {
        var bitmap: Bitmap? = null
        private const val WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE"
        /**
         * Intent action used by onClick to open the notification-listener settings screen.
         */
        private const val ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"
        /**
         * Secure-settings key read by isNotificationServiceEnabled.
         */
        private const val ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners"
        /**
         * Request code that lets onActivityResult tell the all-files-access result apart from 101
         * (listener settings) and 1234 (tree picker).
         */
        private const val MANAGE_STORAGE = 90
    }

}
