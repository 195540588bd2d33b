/*
 * Collects the absolute paths of .jpg, .jpeg and .png files in a fixed folder under external
 * storage, newest first, and stores them in status when the activity is created. The imagePath
 * getter lists the directory again on every read.
 */
package com.dalsafen.wachatrecovery

import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.util.Arrays
import org.apache.commons.io.comparator.LastModifiedFileComparator

class MainActivity : AppCompatActivity() {
    var status: ArrayList<String>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        status = imagePath
    }

    /**
     * Returns an empty list when the folder is missing or can't be read, because listFiles gives
     * null in that case.
     */
    val imagePath: ArrayList<String>
        get() {
            val imageList = ArrayList<String>()
            val file = File(
                Environment.getExternalStorageDirectory().toString() +
                        WHATSAPP_STATUS_FOLDER_PATH
            )
            val allFile = file.listFiles()
            Log.e("status_get_0", allFile?.size.toString())
            if (allFile != null && allFile.isNotEmpty()) {
                // LASTMODIFIED_REVERSE puts the most recently modified file first, so imageList
                // comes out newest-first.
                Arrays.sort(allFile, LastModifiedFileComparator.LASTMODIFIED_REVERSE)
            }
            if (allFile != null) {
                for (f in allFile) {
                    var fileName = f.name
                    // The suffix check is case-sensitive, so a file named X.JPG is skipped.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(
                            ".png"
                        )
                    ) {
                        fileName = f.absolutePath
                        Log.e("status_get_1", fileName)
                        imageList.add(fileName)
                    }
                }
            }
            return imageList
        }

    companion object {
        const val WHATSAPP_STATUS_FOLDER_PATH =
            "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/"
    }
}
