package com.dalsafen.wachatrecovery.utils

import android.content.Context
import android.os.Environment
import android.widget.RelativeLayout
import com.dalsafen.wachatrecovery.model.Status
import com.google.android.material.snackbar.Snackbar
import java.io.File

/**
 * WhatsApp's media folders on external storage, and the folder that saved statuses go to.
 */
object Common {

    var APP_DIR: String? = null

    private val MEDIA get() = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media")

    val STATUS_DIRECTORY get() = File(MEDIA, ".Statuses")
    val DOCUMENT_DIRECTORY get() = File(MEDIA, "WhatsApp Documents")
    val IMAGES_DIRECTORY get() = File(MEDIA, "WhatsApp Images")
    val VIDEO_DIRECTORY get() = File(MEDIA, "WhatsApp Video")
    val Audio_DIRECTORY get() = File(MEDIA, "WhatsApp Audio")
    val VOICE_DIRECTORY get() = File(MEDIA, "WhatsApp Voice Notes")

    /**
     * Copies the status, a plain file or a document of the granted tree, into APP_DIR and tells
     * the user in container where it went.
     */
    fun copyFile(status: Status, context: Context, container: RelativeLayout) {
        val dir = File(APP_DIR ?: context.getExternalFilesDir("StatusDownloader")!!.path)
        dir.mkdirs()
        val name = if (status.isApi30) status.documentFile!!.name!! else status.file!!.name
        val target = File(dir, name)
        try {
            val input = if (status.isApi30) context.contentResolver.openInputStream(status.documentFile!!.uri)!!
            else status.file!!.inputStream()
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
            Snackbar.make(container, "Saved to ${target.path}", Snackbar.LENGTH_LONG).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Snackbar.make(container, "Unable to save", Snackbar.LENGTH_LONG).show()
        }
    }
}
