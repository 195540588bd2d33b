/*
 * Static helpers used across the app: date formatting and "Today"/"Yesterday" labels, copying
 * newer media files from a shared external-storage Media folder into backup folders, opening files
 * with a viewer chosen by extension, navigating to notification-listener and auto-start settings,
 * permission checks, and loading banner, collapsible and interstitial ads. Several methods share
 * mutable state in the companion object. session is reassigned by most callers before use, but
 * copyFileToInternalStorage only reads it, so copyDataOfParticularFolder has to assign it first.
 * mInterstitialAd is filled by loadInterstatialAd and used by showInterstatialAd, which then
 * requests the next one. alertDialog lets the dialog's button handlers dismiss the dialog.
 */
package com.dalsafen.wachatrecovery.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Notification
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.play.core.review.ReviewManagerFactory
import com.dalsafen.wachatrecovery.Interfaces.ClickOnDialog
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.Util
import com.dalsafen.wachatrecovery.service.WAStatusFetchService
import com.dalsafen.wachatrecovery.ui.ShowViewTransparent
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeoutException
import org.apache.commons.io.filefilter.WildcardFileFilter

/**
 * Has no instance state: everything is in the companion object, so callers use Utils.member
 * without creating an instance.
 */
class Utils {

    companion object {


        /**
         * Prints only when Constants.isDebug is true, and any exception thrown by println is
         * swallowed. Because the function is inline, the check is copied into each caller.
         */
        inline fun System_out_println(s: String?) {
            if (Constants.isDebug) {
                try {
                    println(s)
                } catch (e: Exception) {
                }
            }
        }
        /**
         * Set by createFolders from the R.array.folder_name_array resource and null until that
         * method has run.
         */
        var foldernameArray: Array<String>? = null
        /**
         * Holds the dialog most recently built by alertDialogForDeleteData. Its button listeners
         * read this field when clicked, so they dismiss whichever dialog is stored here at that
         * moment.
         */
        private var alertDialog: AlertDialog? = null
        /**
         * Reassigned on every "Today" branch of convertTimeWithAMPM, to either the 12-hour or the
         * 24-hour pattern, and then used at once to format the time.
         */
        var destFormat: SimpleDateFormat? = null
        /**
         * Replaced with a new Session by convertTimeWithAMPM, copyDataOfParticularFolder,
         * datacopied, datacopiedforVoice and showInterstatialAd. copyFileToInternalStorage
         * dereferences it with !! without assigning it, so it depends on an earlier assignment.
         */
        var session: Session? = null
        /**
         * Document URI string built per file in copyFileToInternalStorage. If a file's path
         * matches neither known prefix, the value left over from the previous file is used.
         */
        var pathWithDocumentPrimary: String = ""
            get() {
                return field
            }
            set(value) {
                field = value
            }
        /**
         * Percent-encoded folder name from copyFileToInternalStorage: a space becomes %20 and a
         * slash becomes %2F, so "A B/C" becomes "A%20B%2FC".
         */
        var folderName: String = ""
        /**
         * After createFolders runs, this holds the path of the last folder in the array, because
         * the loop overwrites it on every pass.
         */
        var destinationPath: String = ""
        /**
         * Interstitial loaded by loadInterstatialAd. The failure callback sets it back to null,
         * and showInterstatialAd checks it for null before showing.
         */
        private var mInterstitialAd: InterstitialAd? = null

        /**
         * Wall-clock time in epoch milliseconds, so the result changes if the device clock is
         * changed.
         */
        fun currentStoringTime(): Long {
            val currentTime = System.currentTimeMillis()
            return currentTime
        }
        /**
         * Returns only the day, month and four-digit year, separated by slashes in the default
         * locale; despite the name, no time part is included.
         */
        fun currentDateAndTimeFormate():String{
            val myFormat = "dd/MM/yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
            return sdf.format(Date())
        }

        /**
         * Parses text in the shape that Date.toString() produces (day name, month name, time,
         * zone, year) with English names, then rewrites it as day-month-year and 24-hour time in
         * the default zone. Input in any other shape throws ParseException to the caller.
         */
        @Throws(ParseException::class)
        fun convertToCustomFormat(dateStr: String): String {
            val utc: TimeZone = TimeZone.getTimeZone("UTC")
            val sourceFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)
            val date = sourceFormat.parse(dateStr)

            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
            return sdf.format(date)
        }
        /**
         * Reads the notification's large icon, despite the name, and converts it to a Bitmap.
         * Below API 23 (M) the method returns null, and a drawable that fails to load also gives
         * null through drawableToBitMap.
         */
        fun fixNotificationIcon(context: Context?, notification: Notification): Bitmap? {
            val smallIcon =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) notification.getLargeIcon() else null
            return if (smallIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawableToBitMap(smallIcon.loadDrawable(context))
            } else null
        }

        /**
         * A BitmapDrawable hands back its own bitmap without copying. Any other drawable is drawn
         * onto a new canvas at its intrinsic size, using ARGB_8888 when it may be translucent and
         * RGB_565 (two bytes per pixel instead of four) when it is opaque. A drawable with no
         * intrinsic size reports -1, and createBitmap rejects that.
         */
        private fun drawableToBitMap(d: Drawable?): Bitmap? {
            if (d == null) return null
            val bitmapDrawable: Bitmap
            if (d is BitmapDrawable) {
                bitmapDrawable = d.bitmap
            } else {
                val bitmap = Bitmap.createBitmap(
                    d.intrinsicWidth, d.intrinsicHeight,
                    if (d.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
                )
                val canvas = Canvas(bitmap)
                d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
                d.draw(canvas)
                bitmapDrawable = bitmap
            }
            return bitmapDrawable
        }

        /**
         * A null argument throws at d!!. The month appears as an abbreviated name in the default
         * locale, followed by 24-hour hours and minutes.
         */
        fun convertUserMsgTimeFormat(d: Long?): String {
            val sdf1 = SimpleDateFormat("dd-MMM-yyyy HH:mm")
            return sdf1.format(Date(d!!))
        }

        /**
         * Expects dateStr as "dd/MM/yyyy HH:mm:ss" and gets its day label from getFormattedDate.
         * For today, 14:05:00 becomes "02:05 PM" unless the session's device time format is 24, in
         * which case it becomes "14:05". For yesterday the literal "Yesterday" is returned; for
         * any older day, only the date part before the first space. A null or unparsable string
         * throws.
         */
        @Throws(ParseException::class)
        fun convertTimeWithAMPM(dateStr: String?, context: Context): String {
            session = Session(context)
            if (Constants.isDebug) {
                Log.e("convertTimeWithAMPM", dateStr!!)
            }
            val myFormat = "dd/MM/yyyy HH:mm:ss"
            val sdf1 = SimpleDateFormat(myFormat)
            val time = sdf1.parse(dateStr!!).getTime()
            if (Constants.isDebug) {
                Log.e("time_in_date_1", getFormattedDate(time))
            }
            // getFormattedDate returns "Today " with a trailing space, so the result has to be
            // trimmed before the equality check succeeds.
            if (getFormattedDate(time).trim().toString()=="Today") {
                if (Constants.isDebug) {
                    Log.e("device_time_format", session!!.getdeviceTimeFormat().toString())
                }
                if (session!!.getdeviceTimeFormat() != 24) {
                    destFormat = java.text.SimpleDateFormat("hh:mm aa")
                } else {
                    destFormat = java.text.SimpleDateFormat("HH:mm")
                }
                val srcDate = sdf1.parse(dateStr)
                return destFormat!!.format(srcDate)
            }else if(getFormattedDate(time).trim().toString()=="Yesterday"){
                sdf1.parse(dateStr)
                return "Yesterday"
            }else {
                // For "01/02/2020 10:00:00", splitting on the space gives the date and time parts,
                // and only the first one is returned.
                val str: List<String> = dateStr.split(" "); //split from space

                return str[0]
            }
        }

        /**
         * Wraps the file in a content URI through FileProvider under the authority packageName +
         * ".provider", which has to match a provider declared in the manifest. getUriForFile
         * throws IllegalArgumentException for a file outside the provider's configured paths. The
         * MIME type comes from the first extension branch that matches.
         */
        fun openDocumentFile(file:File,context: Context) {
            val path = file.absolutePath
            if (Constants.isDebug) {
                Log.d("pdfFIle","" + file)
            }
            val pdfUri:Uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                file
            )
            if (Constants.isDebug) {
                Log.d("pdfPath","" + pdfUri)
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Putting the URI in ClipData as well makes the read grant apply through the clip data
            // too, not only through the data field.
            intent.setClipData(ClipData.newRawUri("",pdfUri))
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            // Most checks are case-sensitive; only the image and movie branch lists upper-case
            // variants, so a file ending in ".PDF" falls through to the wildcard type.
            if (path.endsWith(".doc") || path.endsWith(".docx")) {
                intent.setDataAndType(pdfUri, "application/msword")
            } else if (path.endsWith(".pdf")) {
                intent.setDataAndType(pdfUri, "application/pdf")
            } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
                intent.setDataAndType(pdfUri, "application/vnd.ms-powerpoint")
            } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
                intent.setDataAndType(pdfUri, "application/vnd.ms-excel")
            } else if (path.endsWith(".zip")) {
                intent.setDataAndType(pdfUri, "application/zip")
            } else if (path.endsWith(".rar")) {
                intent.setDataAndType(pdfUri, "application/x-rar-compressed")
            } else if (path.endsWith(".rtf")) {
                intent.setDataAndType(pdfUri, "application/rtf")
            } else if (path.endsWith(".wav") || path.endsWith(".mp3")) {
                intent.setDataAndType(pdfUri, "audio/x-wav")
            } else if (path.endsWith(".gif")) {
                intent.setDataAndType(pdfUri, "image/gif")
            } else if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.contains(".png") || path.endsWith(
                    ".JPG"
                ) || path.endsWith(".JPEG") || path.endsWith(".PNG") || path.endsWith(
                    ".heic"
                ) || path.endsWith(".HEIC") || path.endsWith(".mov") || path.endsWith(".MOV")
            ) {
                intent.setDataAndType(pdfUri, "image/*")
            } else if (path.endsWith(".txt")) {
                intent.setDataAndType(pdfUri, "text/plain")
            } else if (path.endsWith(".3gp") || path.endsWith(".mpg") || path.endsWith(".mpeg") || path.endsWith(
                    ".mpe"
                ) || path.endsWith(".mp4") || path.endsWith(".avi")
            ) {
                intent.setDataAndType(pdfUri, "video/*")
            } else {
                //unknown extension: Android will show all applications installed on the device
                //so you can choose which application to use
                intent.setDataAndType(pdfUri, "*/*")
            }
            // addFlags adds to the flags already set rather than replacing them, so the receiving
            // viewer gets both read and write access to the URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    "There is no app to load corresponding PDF",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * An empty array, which is what arrives when a permission request is cancelled, counts as
         * not granted. Otherwise a single denied entry makes the result false.
         */
        fun verifyPermissions(grantResults: IntArray): Boolean {
            if (grantResults.size < 1) return false
            /*
     * If any permission was not granted,
     * return false.
     * */for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }
        /**
         * Matches by fully qualified class name against every running service the ActivityManager
         * reports; Int.MAX_VALUE removes any limit on how many are listed. From API 26 this call
         * returns only the caller's own services, and that is enough for checking one of this
         * app's services.
         */
        fun isMyServiceRunning(serviceClass: Class<*>,context: Context): Boolean {
            val manager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }
        /**
         * Both branches open the notification-listener settings screen, whatever the name says.
         * When the flag is false, ShowViewTransparent is also started 700 ms later so that it
         * lands on top of the settings screen opened just before it. FLAG_ACTIVITY_NEW_TASK is
         * needed because context may not be an Activity.
         */
        fun openAccessibilityServiceActivity(
            context: Context,
            accessibilityFlag: Boolean): Unit {
            if (accessibilityFlag) {
                context.startActivity(
                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                )
            } else {
                // The no-argument Handler binds to the calling thread's Looper, so this branch has
                // to run on a thread that has one, such as the main thread.
                val transparentActivity = Handler()
                transparentActivity.postDelayed(
                    {
                        context.startActivity(
                            Intent(context, ShowViewTransparent::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    },
                    700
                )
                context.startActivity(
                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                )
            }
        }
        /**
         * The secure setting holds flattened component names joined by ':', in the form
         * "package/class". With "a.b/a.b.S:c.d/.X" and this app's package "c.d", the second entry
         * matches and the method returns true. A null or empty setting returns false, and entries
         * that cannot be parsed are skipped.
         */
        fun isNotificationServiceEnabled(c: Context): Boolean {
            val pkgName = c.packageName
            val flat =
                Settings.Secure.getString(
                    c.contentResolver,
                    ENABLED_NOTIFICATION_LISTENERS
                )
            if (!TextUtils.isEmpty(flat)) {
                val names = flat.split(":".toRegex()).toTypedArray()
                for (i in names.indices) {
                    val cn = ComponentName.unflattenFromString(names[i])
                    if (cn != null) {
                        if (TextUtils.equals(
                                pkgName,
                                cn.packageName
                            )
                        ) {
                            return true
                        }
                    }
                }
            }
            return false
        }
        /**
         * Key of the secure setting that lists the notification listeners the user has enabled.
         */
        private const val ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners"
        /**
         * The year and day of the year are compared, in the default time zone: a time today gives
         * "Today ", one on the day before gives "Yesterday ", anything older "before". The
         * trailing space is why callers trim.
         */
        fun getFormattedDate(smsTimeInMilis: Long): String {
            val smsTime = Calendar.getInstance()
            smsTime.timeInMillis = smsTimeInMilis
            val now = Calendar.getInstance()
            // The day before is found by subtracting one calendar day, not by subtracting one from
            // DAY_OF_YEAR. On the first day of a year, "yesterday" therefore carries the previous
            // year and that year's last day number, and the comparison below still matches.
            val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
            var dateTimeDisplayString = "before"
            if (now[Calendar.YEAR] == smsTime[Calendar.YEAR] && now[Calendar.DAY_OF_YEAR] ==
                smsTime[Calendar.DAY_OF_YEAR]
            ) {
                dateTimeDisplayString = "Today "
                if (Constants.isDebug) {
                    Log.e("time_in_date","today")
                }
            } else if (yesterday[Calendar.YEAR] == smsTime[Calendar.YEAR] && yesterday[Calendar.DAY_OF_YEAR] ==
                smsTime[Calendar.DAY_OF_YEAR]
            ) {
                dateTimeDisplayString = "Yesterday "
                if (Constants.isDebug) {
                    Log.e("time_in_date","Yesterday")
                }
            } else {
                if (Constants.isDebug) {
                    Log.e("time_in_date","before")
                }
            }
            return dateTimeDisplayString
        }

        /**
         * Copies entries from the external-storage Media subfolder named by name into
         * "destinationAbsolutePath/name". session is assigned first because
         * copyFileToInternalStorage reads it without creating it. Nothing happens if the source
         * folder does not exist.
         */
        fun copyDataOfParticularFolder(destinationAbsolutePath:String,name:String, context: Context) {
            session = Session(context)
            val src =
                File(Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/" + name + "/")
            Log.e("PHOTO_DATE_0",Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/" + name + "/")

            val des = File("$destinationAbsolutePath/$name")
            Log.e("PHOTO_DATE_00","$destinationAbsolutePath/$name")

            if (src.exists()) {
                try {
                    val array: Array<File> = src.listFiles()
                    for (n in array) {
                        Log.e("PHOTO_DATE_1",n.absolutePath)
                        Log.e("PHOTO_DATE_2",n.name)
                        val fileName: String = n.name
                        // Every entry is handed on, including subfolders;
                        // copyFileToInternalStorage does the filtering and skips files that are
                        // not newer or that already exist at the destination.
                        copyFileToInternalStorage(n,fileName,"$destinationAbsolutePath/$name", name, context)

                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("image_18", e.message as String)
                }
            }
        }
        /**
         * Copies file into destination under the same name, but only if its last segment does not
         * end in "Sent", "Private" or ".nomedia", its modification time is later than the
         * session's stored date, and no file with that name exists there yet. Parse failures are
         * logged and swallowed, while IOException from the copy reaches the caller.
         */
        @Throws(IOException::class)
        fun datacopied(file: File, source: File, destination: File, context: Context) {

            session = Session(context)
            // Parsing a bare absolute path gives a Uri without a scheme whose last segment is the
            // file or folder name: "/x/y/Sent" yields "Sent".
            val uri = Uri.parse(file.absolutePath)
            Log.e("PHOTO_DATE_3", uri.lastPathSegment.toString())
            if (!uri.lastPathSegment.toString()
                    .endsWith("Sent") && !uri.lastPathSegment.toString().endsWith("Private")
                && !uri.lastPathSegment.toString().endsWith(".nomedia")
            ) {
                val date = Date(file.lastModified())
                val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                var fileDate = Date()
                var lastCopyDate = Date()
                try {
                    // Both timestamps are parsed with the same pattern, so they are compared at
                    // whole-second precision; the file is copied only if its time is strictly
                    // later.
                    fileDate = sdf.parse(Util.convertToCustomFormat(date.toString()))!!
                    lastCopyDate = sdf.parse(session!!.getcurrentDate())!!
                    if (fileDate.after(lastCopyDate)) {
                        Log.e("data_show_grt_1",
                            "Dated : " + Util.convertToCustomFormat(date.toString())
                        )

                        val inputFile: File = File(file.absolutePath)
                        val mOutputFile = File(destination, inputFile.name)
                        if (!mOutputFile.exists()) {
                            Log.e("image_11", inputFile.name)
                            Log.e("image_12", mOutputFile.toString())
                            val inChannel: FileChannel = FileInputStream(inputFile).channel
                            Log.e("image_15", inChannel.toString())
                            val outChannel: FileChannel = FileOutputStream(mOutputFile).channel
                            Log.e("image_16", outChannel.toString())
                            // The whole source is moved in a single transferFrom call of
                            // inChannel.size() bytes, starting at offset 0 of the new output file.
                            outChannel.transferFrom(inChannel, 0, inChannel.size())
                            Log.e("image_17", mOutputFile.toString())
                            inChannel.close()
                            outChannel.close()
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                    Log.e("image_13", e.message as String)
                }
            }
        }

        /**
         * Lists the voice-notes Media folder and, in debug builds, logs the name of each
         * subdirectory. It copies nothing and returns nothing.
         */
        fun getVoiceSubfolders(absolutePath: String, s1: String, applicationContext: Context) {
            val voiceNotesFolder =
                File(Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/")
            val array: Array<File> = voiceNotesFolder.listFiles()
            for (n in array) {
                if (n.isDirectory) {
                    if (Constants.isDebug) {
                        Log.e("folder_list_name", n.name)
                    }
                }
            }
        }

        /**
         * Copies each entry of the named voice-notes subfolder into a fixed voice-notes folder
         * under external storage, passing each one through datacopiedforVoice. That method creates
         * its own session, so this method does not need one. A missing source folder is skipped
         * silently.
         */
        fun copyDataIntoVoiceFolder(name: String, applicationContext: Context) {
            val src =
                File(Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/" + name + "/")
            val destinationPath =
                Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsappNoti/WhatsApp Voice Notes/"
            val des = File(destinationPath)

            if (src.exists()) {
                try {
                    val array: Array<File> = src.listFiles()

                    for (n in array) {
                        Log.e("PHOTO_DATE_1", n.absolutePath)
                        Log.e("PHOTO_DATE_2", n.name)
                        datacopiedforVoice(n, src, des, applicationContext)

                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("image_18", e.message as String)
                }
            }
        }

        /**
         * Copies one file from the shared Media folder through the content resolver. It first
         * applies the same name filter and date comparison as datacopied, then builds a document
         * URI from a Constants prefix, the encoded folder name, "%2F" and the raw file name. The
         * data is streamed to destinationPath/fileName only if that file is absent. Every
         * exception is printed and swallowed.
         */
        private fun copyFileToInternalStorage(file:File,fileName:String ,destinationPath:String,folderNamee:String, context: Context): String {
            var path = ""
            if (Constants.isDebug) {
                Log.e("right_0",file.absolutePath)
            }
            try {
                val uri = Uri.parse(file.absolutePath)
                if (!uri.lastPathSegment.toString().endsWith("Sent") && !uri.lastPathSegment.toString()
                        .endsWith("Private") && !uri.lastPathSegment.toString().endsWith(
                        ".nomedia"
                    )
                ) {
                    val date = Date(file.lastModified())
                    val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                    var fileDate = Date()
                    var lastCopyDate = Date()
                    fileDate = sdf.parse(Util.convertToCustomFormat(date.toString()))!!
                    lastCopyDate = sdf.parse(session!!.getcurrentDate())!!
                    if (fileDate.after(lastCopyDate)) {
                        // The voice-notes prefix is tested first because it also contains the
                        // general Media prefix; if the order were reversed, voice notes would
                        // receive the general prefix. Only paths on the primary storage root
                        // written literally here can match.
                        if (file.absolutePath.contains("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/")) {
                            if (Constants.isDebug) {
                                Log.e("right_00",folderName + " ------- "+fileName)
                            }

                            folderName =
                                folderNamee.replace(" ", "%20").replace("/", "%2F")
                            pathWithDocumentPrimary =
                                Constants.postLinkVoiceNotes + folderName + "%2F" + fileName

                            if (Constants.isDebug) {
                                Log.e("right_11",pathWithDocumentPrimary)
                            }
                        }else if (file.absolutePath.contains("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/")) {
                            if (Constants.isDebug) {
                                Log.e("right_00",folderName + " ------- "+fileName)
                            }
                            folderName =
                                folderNamee.replace(" ", "%20").replace("/", "%2F")
                            pathWithDocumentPrimary =
                                Constants.postLink + folderName + "%2F" + fileName

                            if (Constants.isDebug) {
                                Log.e("right_11",pathWithDocumentPrimary)
                            }
                        }


                        val treeUri = Uri.parse(pathWithDocumentPrimary)
                        if (Constants.isDebug) {
                            Log.e("right_1", treeUri.toString())
                        }
                        if (Constants.isDebug) {
                            Log.e("right_2", fileName.toString())
                        }
                        if (Constants.isDebug) {
                            Log.e("right_3",destinationPath.toString())
                        }
                        // Rewrites the URI's last segment from the "primary:" document-id form to
                        // a filesystem path. The result appears only in the debug logs.
                        val inputFile =
                            Uri.parse(treeUri.lastPathSegment!!.replace("primary:",
                                "/storage/emulated/0/"))
                        if (Constants.isDebug) {
                            Log.e("right_4",inputFile.toString())
                        }
                        // The query only opens and closes a cursor. A null result throws at !!,
                        // which the outer catch swallows, so the copy is skipped for that file.
                        val cursor: Cursor = context.contentResolver
                            .query(
                                treeUri, arrayOf(
                                    OpenableColumns.DISPLAY_NAME,
                                    OpenableColumns.SIZE
                                ), null, null, null
                            )!!
                        if (Constants.isDebug) {
                            Log.e("right_5",inputFile.toString())
                        }
                        cursor.moveToFirst()
                        cursor.close()
                        if (Constants.isDebug) {
                            Log.e("right_6",inputFile.toString())
                        }
                        val mOutputFile = File(destinationPath, fileName)
                        if (!mOutputFile.exists()) {
                            if (Constants.isDebug) {
                                Log.e("right_6",mOutputFile.toString())
                            }
                            try {

                                val `in`: InputStream =
                                    context.contentResolver.openInputStream(treeUri)!!
                                if (Constants.isDebug) {
                                    Log.e("right_7",inputFile.toString())
                                }
                                val out: OutputStream = FileOutputStream(mOutputFile)
                                // Copies in 1024-byte chunks until read returns -1, writing only
                                // the count actually read each time, so the last partial chunk is
                                // not padded.
                                val buffer = ByteArray(1024)
                                var read: Int


                                while (`in`.read(buffer).also { read = it } != -1) {
                                    out.write(buffer, 0, read)
                                }

                                `in`.close()
                                out.close()

                            } catch (e: Exception) {
                                if (Constants.isDebug) {
                                    Log.e("right_9",e.message!!)
                                }
                            }
                        }
                    }
                }
            } catch (e: TimeoutException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return path
        }

        /**
         * The Base64 DEFAULT flag accepts line breaks in the input. Bad Base64 throws
         * IllegalArgumentException. If the bytes are not an image, decodeByteArray returns null,
         * and assigning that to the non-null Bitmap type throws a NullPointerException.
         */
        fun stringToBitmap(image: String): Bitmap {
            val decodedBytes = Base64.decode(image, Base64.DEFAULT)
            val decodedImage: Bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            return decodedImage
        }

        /**
         * Uses the same name filter, date comparison and single-call channel copy as datacopied.
         * Here all logging is gated on Constants.isDebug, and the session is created from the
         * given context before its stored date is read.
         */
        @Throws(IOException::class)
        fun datacopiedforVoice(file: File, source: File, destination: File,applicationContext: Context) {
            session = Session(applicationContext)
            var uri = Uri.parse(file.absolutePath)
            if (Constants.isDebug) {
                Log.e("PHOTO_DATEe_3", uri.lastPathSegment.toString())
            }
            if (!uri.lastPathSegment.toString()
                    .endsWith("Sent") && !uri.lastPathSegment.toString().endsWith("Private") && !uri.lastPathSegment.toString().endsWith(".nomedia")
            ) {
                val date = Date(file.lastModified())
                if (Constants.isDebug) {
                    Log.e("imagee_10",date.toString() + "----------" + session!!.getcurrentDate())
                }
                val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                var fileDate = Date()
                var lastCopyDate = Date()
                try {

                    fileDate = sdf.parse(Util.convertToCustomFormat(date.toString()))!!
                    lastCopyDate = sdf.parse(session!!.getcurrentDate())!!
                    if (fileDate.after(lastCopyDate)) {
                        if (Constants.isDebug) {
                            Log.e("data_show_grt_1","Dated : " + Util.convertToCustomFormat(date.toString()))
                        }

                        val inputFile: File = File(file.absolutePath)
                        val mOutputFile = File(destination, inputFile.name)
                        if (!mOutputFile.exists()) {
                            if (Constants.isDebug) {
                                Log.e("imagee_11",inputFile.name)
                            }
                            if (Constants.isDebug) {
                                Log.e("imagee_12",mOutputFile.toString())
                            }
                            val inChannel: FileChannel = FileInputStream(inputFile).channel
                            if (Constants.isDebug) {
                                Log.e("imagee_15",inChannel.toString())
                            }
                            val outChannel: FileChannel = FileOutputStream(mOutputFile).channel
                            if (Constants.isDebug) {
                                Log.e("imagee_16",outChannel.toString())
                            }

                            outChannel.transferFrom(inChannel, 0, inChannel.size())

                            if (Constants.isDebug) {
                                Log.e("imagee_17",mOutputFile.toString())
                            }

                            inChannel.close()
                            outChannel.close()

                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                    if (Constants.isDebug) {
                        Log.e("imagee_13",e.message!!)
                    }
                }
            }
        }
        /**
         * Lower-cases the manufacturer name and checks it against four substrings.
         * checkDeviceManufacturer also handles a fifth name that is not listed here.
         */
        fun isNeedAutoStartPermission(): Boolean {
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
            return manufacturer.contains("oppo") || manufacturer.contains("vivo") || manufacturer
                .contains("xiaomi") || manufacturer.contains("letv")
        }

        /**
         * For each matched manufacturer, tries its known auto-start settings activities in turn
         * and launches the first one that resolves through isIntentAvailable; if none resolves,
         * nothing happens. The first three branches catch and print any exception, including a
         * SecurityException from an activity that is not exported; the last branch does not.
         */
        fun checkDeviceManufacturer(context: Context) {
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
            if (manufacturer.contains("oppo")) {
                try {
                    var intent = Intent()
                    intent.setClassName(
                        "com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"
                    )
                    if (isIntentAvailable(
                            context,
                            intent
                        )
                    ) {
                        context.startActivity(intent)
                    } else {
                        intent = Intent()
                        intent.setClassName(
                            "com.oppo.safe",
                            "com.oppo.safe.permission.startup.StartupAppListActivity"
                        )
                        if (isIntentAvailable(
                                context,
                                intent
                            )
                        ) {
                            context.startActivity(intent)
                        } else {
                            intent = Intent()
                            intent.setClassName(
                                "com.coloros.safecenter",
                                "com.coloros.safecenter.startupapp.StartupAppListActivity"
                            )
                            if (isIntentAvailable(
                                    context,
                                    intent
                                )
                            ) {
                                context.startActivity(intent)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (manufacturer.contains("vivo")) {
                try {
                    var intent = Intent()
                    intent.component = ComponentName(
                        "com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
                    )
                    if (isIntentAvailable(
                            context,
                            intent
                        )
                    ) {
                        context.startActivity(intent)
                    } else {
                        intent = Intent()
                        intent.component = ComponentName(
                            "com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                        )
                        if (isIntentAvailable(
                                context,
                                intent
                            )
                        ) {
                            context.startActivity(intent)
                        } else {
                            intent = Intent()
                            intent.setClassName(
                                "com.iqoo.secure",
                                "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"
                            )
                            if (isIntentAvailable(
                                    context,
                                    intent
                                )
                            ) {
                                context.startActivity(intent)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (manufacturer.contains("xiaomi")) {
                try {
                    val intent = Intent()
                    intent.component = ComponentName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"
                    )
                    if (isIntentAvailable(
                            context,
                            intent
                        )
                    ) {
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // When no manufacturer name matches, this intent has no component and no action.
                // It is still checked and is launched only if something resolves it.
                val intent = Intent()
                if (manufacturer.contains("letv")) {
                    intent.component = ComponentName(
                        "com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.AutobootManageActivity"
                    )
                } else if (manufacturer.contains("honor")) {
                    intent.component = ComponentName(
                        "com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity"
                    )
                }
                if (isIntentAvailable(
                        context,
                        intent
                    )
                ) {
                    context.startActivity(intent)
                }
            }
        }

        /**
         * MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
         * what startActivity needs. On Android 11 and later the result also depends on the app's
         * package-visibility declarations.
         */
        private fun isIntentAvailable(
            requireContext: Context,
            intent: Intent
        ): Boolean {
            val packageManager = requireContext.packageManager
            val list = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            return list.size > 0
        }

        /**
         * getExternalFilesDir returns null when shared storage is unavailable, and "" + null gives
         * the four-character string "null" rather than an empty path.
         */
        fun backupFolderPath(context: Context): String {
            val path = "" + context.getExternalFilesDir("media")
            return path
        }

        /**
         * Tells the tab that lists this backup folder that the folder gained files.
         */
        fun sendFolderRefresh(context: Context, folderName: String) {
            // For example, the video folder maps to 2 and the broadcast action becomes
            // "TAG_REFRESH_2". Any other name returns without sending anything. A local broadcast
            // reaches only receivers registered in this process.
            val tab = when (folderName) {
                "WhatsApp Images" -> 1
                "WhatsApp Video" -> 2
                "WhatsApp Audio" -> 3
                "Statuses" -> 4
                "WhatsApp Documents" -> 5
                "WhatsApp Voice Notes" -> 6
                else -> return
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("TAG_REFRESH_$tab"))
        }
        /**
         * A null url makes Uri.parse throw. If no app can handle the URI,
         * ActivityNotFoundException is not caught.
         */
        fun openURL(cntx: Context, url: String?) {
            val intent = Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(url))
            cntx.startActivity(intent)
        }
        /**
         * Shares plain text containing the app's name as the subject and a store listing link
         * built from this package's name, offered through a chooser titled "Share".
         */
        fun shareIntent(cntx: Context) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                cntx.resources.getString(R.string.app_name)
            )
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                " http://play.google.com/store/apps/details?id=" + cntx.packageName
            )
            cntx.startActivity(Intent.createChooser(shareIntent, "Share"))
        }
        /**
         * Creates one folder under the app's external "media" directory for each entry in the
         * folder-name array. getExternalFilesDir normally creates the directory itself, and mkdirs
         * covers the case where it does not. A null context throws at context!!.
         */
        fun createFolders(name: String?,context: Context?) {
            foldernameArray = context!!.resources.getStringArray(R.array.folder_name_array)

            for (i in foldernameArray!!.indices) {
                destinationPath = "" + context.getExternalFilesDir(
                    "media/" + foldernameArray!![i]
                )
                val backupFolder = File(destinationPath)
                if (!backupFolder.exists()) {
                    backupFolder.mkdirs()
                }
            }
        }
        /**
         * Chooses the source folder by API level: below Q (29) a top-level folder on external
         * storage, from Q onward the one under Android/media; s equal to "voice" selects the
         * voice-notes subfolder. The number of files found is only logged, and the method returns
         * 0 whenever it completes.
         */
        fun getTheNewestFileOfMedia(
            whatsappFolderName: String,s:String): Int? {
            var src = if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q)
                if(s=="voice"){
                     File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/media/WhatsApp Voice Notes/" + whatsappFolderName + "/")
                }else {
                     File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/media/" + whatsappFolderName + "/")
                }
            else
                if(s=="voice"){
                     File(Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes/" + whatsappFolderName + "/")
                }else {
                     File(Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/" + whatsappFolderName + "/")
                }


            // "*.*" matches only names that contain a dot, so dot-less folders and files are not
            // counted. If listFiles returns null for a missing or unreadable folder, files!!
            // throws.
            val filter: FileFilter = WildcardFileFilter("*.*")
            val files = src.listFiles(filter)
            if (Constants.isDebug) {
                Log.e("newest_file_1",files!!.size.toString() + " ------ $filter")
            }
            if (files!!.size > 0) {
                Log.e("media_file_sizecount_0",files.size.toString())
            }
            return 0
        }
        /**
         * The output stream is opened before the input, so a missing source still leaves an empty
         * output file. An existing file with the same name is truncated and overwritten. Closing
         * inChannel a second time in finally does nothing, and both channels are closed even if
         * the transfer throws.
         */
        @Throws(Exception::class)
        fun copyFileFromWhatsApp(file: File, dir: File): Boolean {
            val mOutputFile = File(dir, file.name)
            var inChannel: FileChannel? = null
            var outChannel: FileChannel? = null
            try {
                outChannel = FileOutputStream(mOutputFile).channel
                inChannel = FileInputStream(file).channel
                inChannel.transferTo(0, inChannel.size(), outChannel)
                inChannel.close()
            } finally {
                if (inChannel != null) {
                    inChannel.close()
                }
                if (outChannel != null) {
                    outChannel.close()
                }
            }
            return true
        }
        /**
         * Returns at once when Constants.idAdShow is true. Otherwise the listener shows the banner
         * when an ad loads and hides it when the ad is closed or fails. A null banner throws
         * inside the try block and is only printed.
         */
        fun loadAd(banner_bottom: AdView?,applicationContext: Context) {
            try {
                if (Constants.idAdShow) {
                    return
                }
                val adRequest = AdRequest.Builder().build()
                //adNetwoek load ads data
                banner_bottom!!.loadAd(adRequest)
                banner_bottom.adListener = object : AdListener() {
                    override fun onAdLoaded() {


                        //Show AdView layout if onAdLoaded then show ad
                        if (Constants.isDebug) {
                            Toast.makeText(applicationContext, "onAdLoaded", Toast.LENGTH_SHORT)
                                .show()
                        }
                        banner_bottom!!.visibility = View.VISIBLE
                    }

                    override fun onAdClosed() {
                        //If Ad close and hide AdView Layout
                        if (Constants.isDebug) {
                            Toast.makeText(applicationContext, "onAdClosed", Toast.LENGTH_SHORT)
                                .show()
                        }
                        banner_bottom!!.visibility = View.GONE
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        //if Ad don't load then hide Adlayout
                        if (Constants.isDebug) {
                            Toast.makeText(
                                applicationContext,
                                "onAdFailedToLoad",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        banner_bottom!!.visibility = View.GONE
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        if (Constants.isDebug) {
                            Toast.makeText(applicationContext, "Ad open application!", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Loading is asynchronous. mInterstitialAd is set only when the load callback succeeds and
         * is cleared on failure, so a call to showInterstatialAd made before the callback finds it
         * null. No load happens when Constants.idAdShow is true.
         */
        fun loadInterstatialAd(context: Context) {
            if (Constants.idAdShow) {
                return
            }
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    context,context.getString(R.string.full_page_id), adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            mInterstitialAd = ad
                            Log.e("full_page_ad_load","onAdLoaded")
                        }
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Log.e("full_page_ad_load",adError.toString())
                            mInterstitialAd = null
                        }
                    })

        }
        /**
         * Shows the loaded interstitial if there is one and records the current time through the
         * session. Either way it then requests a new ad, so the next call can have one ready.
         */
        fun showInterstatialAd(context: Activity) {
            if (Constants.idAdShow) {
                return
            }

            session = Session(context)
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(context)
                session!!.setInterstitialAdTimeInterval(System.currentTimeMillis())
            } else {
                if (Constants.isDebug) {
                    Log.e("full_page_ad_load","The interstitial ad wasn't ready yet.")
                }
            }
            loadInterstatialAd(context)
        }

        /**
         * The "collapsible" = "bottom" extra is passed through the AdMobAdapter network-extras
         * bundle on the request. The view is added to the container before the load starts, and
         * null arguments throw at !!.
         */
        fun loadCollapsibleBannerAd(context: Activity?, bannerContainer: FrameLayout?) {
            val adView = AdView(context!!)
            adView.adUnitId = context.getString(R.string.collapsible_id)
            val adSize: AdSize? = getAdSize(context,bannerContainer)
            adView.adSize = adSize!!
            val extras = Bundle()
            extras.putString("collapsible", "bottom")
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            // Add the AdView to the view hierarchy. The view will have no size until the ad is loaded.

            bannerContainer!!.addView(adView)

            // Start loading the ad in the background.
            adView.loadAd(adRequest)
        }

        /**
         * WindowManager.currentWindowMetrics exists only from API 30, so this overload needs that
         * level. If the container has not been laid out, its width is 0 and the window width is
         * used: 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
         */
        fun getAdSize(context: Activity?, bannerContainer: FrameLayout?): AdSize {
            //Determine the screen width to use for the ad width.
            val windowMetrics = context!!.windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds

            var adWidthPixels = bannerContainer!!.width.toFloat()

            //If the ad hasn't been laid out, default to the full screen width
            if(adWidthPixels == 0f){
                adWidthPixels = bounds.width().toFloat()
            }

            val density = context.resources.displayMetrics.density
            val adWidth = (adWidthPixels / density).toInt()

            return  AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        }

        // Cut-off time 15 days before now
        fun mediaKeepCutoffTime(context: Context): Long {
            return System.currentTimeMillis() - (1296000000)
        }

        /**
         * Parses eight digits laid out as year, month and day to midnight in the default time
         * zone. The parser is lenient by default, so a month of 13 rolls over into the next year.
         * A parse failure returns 0, and the println runs even in release builds.
         */
        fun timeConverterMilliseconds(date: String): Long {
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
            try {
                val mDate: Date = sdf.parse(date)
                val timeInMilliseconds: Long = mDate.time
                println("Date in milli :: $timeInMilliseconds")
                return timeInMilliseconds
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return 0L
        }

        /**
         * From API 30 (R) this checks all-files access, and the context is not used. Below R it
         * checks WRITE_EXTERNAL_STORAGE, and a null context throws there.
         */
        fun isStoragePermissionGranted(context: Context?): Boolean {
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager()
            } else {
                context!!.let {
                    ContextCompat.checkSelfPermission(
                        it, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                } == PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Both the request and the launch are asynchronous tasks. The thank-you toast appears
         * whenever the launch task completes; its result is not checked. Failure toasts appear
         * only in debug builds.
         */
        fun askForReview(activity: Activity) {
                    val manager = ReviewManagerFactory.create(activity)
                    val request = manager.requestReviewFlow()


                    request.addOnCompleteListener { request ->
                        if (request.isSuccessful) {
                            // We can get the ReviewInfo object
                            val reviewInfo = request.result


                            val flow = manager.launchReviewFlow(activity, reviewInfo)
                            flow.addOnFailureListener { e ->
                                if (Constants.isDebug) {
                                    Toast.makeText(activity, "Failed Review", Toast.LENGTH_SHORT).show()
                                }
                            }

                            flow.addOnCompleteListener { task ->
                                Toast.makeText(activity, "Thank you for Review!", Toast.LENGTH_SHORT).show()
                            }

                        } else {
                            // There was some problem, log or handle the error code.
                            if (Constants.isDebug) {
                                Toast.makeText(activity, "Exception = " + request.exception, Toast.LENGTH_SHORT).show()
                            }


                        }
                    }



        }

        /**
         * Finds Downloads entries whose display name equals fileName exactly and deletes the first
         * one whose relative path contains the folder mapped from tabNumber. It returns whether a
         * row was removed. Tab 4 or any unmapped tab gives "", and every path contains "", so the
         * first entry with that name in any folder is deleted. MediaStore.Downloads needs API 29.
         */
        fun deleteFileFromDownloadsSubfolder(context: Context,fileName: String,tabNumber: Int): Boolean {
            val folderToSearch = when (tabNumber) {
                1 -> "WA Images Saver"
                2 -> "WA Video Saver"
                3 -> "WA Audio Saver"
                5 -> "WA Favourite Data"
                6 -> "WA Document Saver"
                7 -> "WA Voice Saver"
                else -> ""
            }

            val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI

            val projection = arrayOf(
                MediaStore.Downloads._ID,
                MediaStore.Downloads.DISPLAY_NAME,
                MediaStore.Downloads.RELATIVE_PATH
            )
            val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
            val selectionArgs = arrayOf(fileName)

            val resolver = context.contentResolver
            val cursor = resolver.query(collection, projection, selection, selectionArgs, null)

            cursor?.use {
                while (it.moveToNext()) {
                    val relativePath = it.getString(it.getColumnIndexOrThrow(MediaStore.Downloads.RELATIVE_PATH))

                    if (relativePath != null && relativePath.contains(folderToSearch)) {
                        val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Downloads._ID))
                        val uri = ContentUris.withAppendedId(collection, id)
                        // Returns after the first matching row even if more rows follow. delete is
                        // not wrapped, so a security exception for an item the app cannot modify
                        // reaches the caller.
                        val deleted = resolver.delete(uri, null, null)
                        return deleted > 0
                    }
                }
            }
            return false
        }

        /**
         * A plain startService call. From API 26 this throws IllegalStateException if the app is
         * in the background when it is called.
         */
        fun callingServiceClass(context: Context) {
            val serviceIntent = Intent(context, WAStatusFetchService::class.java)
            context.startService(serviceIntent)
        }
        /**
         * Shows a non-cancelable confirmation dialog with the caller's message and button labels.
         * The positive button calls onClickYes(true) before dismissing, while the negative button
         * only dismisses, so the caller is told only about a confirmation. A banner ad is placed
         * inside, sized to the screen width minus 80 dp.
         */
        fun alertDialogForDeleteData(context:Context, clickOnDialog: ClickOnDialog
                                     ,message:String,positive:String,negative:String): Unit {

            val dialogBuilder = AlertDialog.Builder(context)

            val dialogView = LayoutInflater.from(context).inflate(R.layout.delete_data_dialog, null)

            dialogBuilder.setView(dialogView)
            dialogBuilder.setCancelable(false)
            val titleMessage = dialogView.findViewById(R.id.titleMessage) as TextView
            val title = dialogView.findViewById(R.id.title) as TextView
            val id_FrameLayout_adp =
                dialogView.findViewById(R.id.id_FrameLayout_adp) as FrameLayout
            val txtOk = dialogView.findViewById(R.id.txtOk) as TextView
            txtOk.text=positive
            val txtCancel = dialogView.findViewById(R.id.txtCancel) as TextView
            txtCancel.text=negative

            title.text="Confirm!"
            titleMessage.text=message
            txtOk.setOnClickListener {
                clickOnDialog.onClickYes(true)
                Log.e("get_path_long_0_", "true")
                if (alertDialog != null) {
                    alertDialog!!.dismiss()
                }
            }
            txtCancel.setOnClickListener {
                if (alertDialog != null) {
                    alertDialog!!.dismiss()
                }
            }
            manageBannerAd(id_FrameLayout_adp, context, 80)
            // The field is assigned before show() and after the listeners are attached; since the
            // listeners read the field when clicked, they dismiss this dialog.
            alertDialog = dialogBuilder.create()
            alertDialog!!.show()
        }
        /**
         * Adds an adaptive banner to adRootView, shows the container when an ad loads and hides it
         * when the load fails. MobileAds.initialize is called before loadBanner sends the request.
         * Returns at once when Constants.idAdShow is true.
         */
        fun manageBannerAd(adRootView: FrameLayout, context: Context, width: Int) {
            if (Constants.idAdShow) {
                return
            }
            val mAdView = AdView(context)
            mAdView.adUnitId = context.getString(R.string.admob_banner_id)
            val adSize = getAdSize(context, width)
            mAdView.adSize = adSize
            adRootView.addView(mAdView)
            mAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    adRootView.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Code to be executed when an ad request fails.
                    if (Constants.isDebug) {
                        Toast.makeText(context, "" + adError.code, Toast.LENGTH_SHORT).show()
                    }
                    adRootView.visibility = View.GONE
                }
            }
            MobileAds.initialize(context)
            loadBanner(mAdView)
        }

        private fun loadBanner(adView: AdView) {
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }

        /**
         * Converts the display width to dp and subtracts width. For example, 1080 px at density
         * 2.75 gives 392.7, truncated to 392, and subtracting 80 leaves 312 dp, which is passed to
         * the adaptive size for the current orientation.
         */
        private fun getAdSize(context: Context, width: Int): AdSize {
            // Determine the screen width minus the given width to use for the ad width.
            val display = context.resources.displayMetrics
            val outMetrics = display
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            val adWidth = (widthPixels / density).toInt() - width

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        }
    }



}
