/*
 * Copies image files from WhatsApp's media images folder on external storage into a separate
 * folder each time the button is tapped. The click handler builds both paths from the external
 * storage root, creates the destination if needed, then walks the source folder's direct entries.
 * A file is copied only if its last-modified time, formatted and parsed again, is after a fixed
 * cutoff and its path ends in .jpg, .jpeg or .png. Toasts and logs appear only when
 * Constants.isDebug is set.
 */
package com.dalsafen.wachatrecovery.ui

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class AccessDataActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before the click listener that uses it is attached.
     */
    private lateinit var bt_duplicate: Button
    val getImagesFromPath = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_data)
        bt_duplicate = findViewById(R.id.bt_duplicate)
        bt_duplicate.setOnClickListener{
            copydataa()
        }
    }
    /**
     * Does all listing and copying inside the click callback, so it returns only after every entry
     * has been processed or an IOException has stopped the loop.
     */
    private fun copydataa() {
        val externalStorage = Environment.getExternalStorageDirectory().toString()
        val whatsAppImages =
            externalStorage +
                    "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images/"
        val imagesFolder = File(whatsAppImages)
        // When the source folder is missing, the method does nothing and shows no message.
        if (imagesFolder.exists()) {
            val accessImagesPath = externalStorage +
                    "/Android/media/com.whatsappaccess/WhatsAppAccess Images/"
            val newdir = File(accessImagesPath)
            if (Constants.isDebug) {
                Toast.makeText(this, "Folder  At :" + newdir.path, Toast.LENGTH_LONG).show()
            }

            // The destination folder is created when missing, and the files are copied on the
            // same click.
            if (!newdir.exists()) {
                // The result of mkdirs, which also creates missing parent folders, is not checked,
                // so a failed creation surfaces later as an IOException when the first copy is
                // opened.
                newdir.mkdirs()
                if (Constants.isDebug) {
                    Toast.makeText(this, "Folder Created At :" + newdir.path, Toast.LENGTH_LONG)
                        .show()
                }
                    }
                try {
                    // listFiles returns null when the path is not a readable directory, and that
                    // case becomes an empty array, so nothing is copied.
                    val list: Array<File> = imagesFolder.listFiles() ?: emptyArray()
                    for (ims: File in list) {
                        if (Constants.isDebug) {
                            Log.e("PHOTO_DATE_1", ims.absolutePath)
                        }
                        val lastModDate = Date(ims.lastModified())
                        // The pattern uses hh, the 12-hour field, and both the file time and the
                        // cutoff below are parsed with it.
                        val dateFormat = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
                        var d1: Date = Date()
                        var d2: Date = Date()
                        try {
                            // The converted text must match dd-MM-yyyy hh:mm:ss. Otherwise parse
                            // throws ParseException, which is caught below and skips only this
                            // file.
                            d1 = dateFormat.parse(Utils.convertToCustomFormat(lastModDate.toString()))
                            val fileName = "05-09-2022 11:16:57"
                            d2 = dateFormat.parse(fileName)
                            // after is strict, so a file stamped exactly at the cutoff is not
                            // copied.
                            if (d1.after(d2)) {
                                if (Constants.isDebug) {
                                    Log.e(
                                        "data_show_grt_1",
                                        "Dated : " + Utils.convertToCustomFormat(lastModDate.toString())
                                    )
                                }

                                // The suffix test is case-sensitive, so names ending in .JPG or
                                // .PNG are skipped.
                                if (ims.absolutePath.endsWith(".jpg") || ims.absolutePath.endsWith(
                                        ".jpeg"
                                    ) || ims.absolutePath.endsWith(
                                        ".png"
                                    )
                                ) {
                                    val imgFile =
                                        File(
                                            ims.absolutePath
                                        )
                                    if (Constants.isDebug) {
                                        Log.e("image_11", "" + imgFile.absolutePath)
                                    }
                                    // The copy keeps the source file name, so tapping again
                                    // overwrites earlier copies because FileOutputStream truncates
                                    // an existing file.
                                    val out_file =
                                        File(
                                            newdir,
                                            imgFile.name
                                        )
                                    if (Constants.isDebug) {
                                        Log.e("image_12", "" + out_file.absolutePath)
                                    }
                                    if (Constants.isDebug) {
                                        Log.e("image_13", "" + imgFile.name)
                                    }
                                    if (Constants.isDebug) {
                                        Log.e("image_14", "" + out_file.toString())
                                    }
                                    // Skips a file that was removed between listing and copying.
                                    if (imgFile.exists()) {
                                        val instream: InputStream =
                                            FileInputStream(imgFile)
                                        val outstream: OutputStream =
                                            FileOutputStream(out_file)
                                        val buffer = ByteArray(1024)
                                        var length: Int
                                        // read returns -1 at end of stream, which ends the loop.
                                        // Each pass writes only the bytes actually read, up to
                                        // 1024.
                                        while (instream.read(buffer).also { length = it } > 0) {
                                            outstream.write(buffer, 0, length)
                                        }
                                        instream.close()
                                        outstream.close()
                                    }
                                }
                            }
                        } catch (e: ParseException) {
                            // A parse failure affects only the current file; the loop moves on to
                            // the next entry.
                            e.printStackTrace()
                            if (Constants.isDebug) {
                                Log.e("image_18", e.message!!)
                            }
                        }

                    }
                } catch (e: IOException) {
                    // This handler sits outside the loop, so an IOException from one file stops
                    // all remaining copies.
                    e.printStackTrace()
                }
        }

    }
}
