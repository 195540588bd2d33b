/*
 * Logs a Firebase select-content event when created. It then builds a document tree URI by
 * appending a folder segment to postLink, takes persistable read permission on that URI, and logs
 * both the DocumentFile tree and a plain File listing of the same string. Search_Dir walks a
 * directory recursively and logs each .pdf path it finds.
 */
package com.dalsafen.wachatrecovery

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.io.File

class MainActivity2 : AppCompatActivity() {
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Percent-encoded tree URI prefix; onCreate appends a further percent-encoded folder segment
     * to it.
     */
    var postLink =
        "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)

        analytics = Firebase.analytics

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, 12623.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "whatsundelete")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

        val str: String = postLink + "WhatsApp%20Documents%2F"

        val tree = Uri.parse(str)
        //persist access permissions
        contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        //File from treeUri
        val documentsTree = DocumentFile.fromTreeUri(this, tree)
        // The !! throws NullPointerException if fromTreeUri returned null.
        Log.e("Files", "Path: " + documentsTree!!.listFiles())

        val directory = File(str)
        // listFiles returns null for a path that is not a readable directory, and the elvis turns
        // that into an empty array, so the log shows size 0.
        val files: Array<File> = directory.listFiles() ?: emptyArray()
        Log.e("Files", "Size: " + files.size)

        for (i in files.indices) {
            Log.e("Files", "FileName:" + files[i].name)
        }
    }

    /**
     * Depth-first: each subdirectory is searched fully before later siblings, and a directory
     * whose listing is null is skipped silently.
     */
    fun Search_Dir(dir: File) {
        val FileList = dir.listFiles()
        if (FileList != null) {
            for (i in FileList.indices) {
                if (FileList[i].isDirectory) {
                    Search_Dir(FileList[i])
                } else {
                    val name = FileList[i].name
                    if (name.endsWith(".pdf")) {
                        Log.e("pdf_file_url", FileList[i].absolutePath)
                    }
                }
            }
        }
    }
}
