// Stand-in for Android's own external-storage documents provider (part of the host, not of this
// app): serves the "primary:<path>" documents of content://com.android.externalstorage.documents
// from the external storage folder. The app's manifest does not name it; a run under Robolectric
// registers it.
package com.android.externalstorage

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import java.io.File

/** Answers the document and children queries of DocumentsContract's tree and document URIs. */
class ExternalStorageDocumentsProvider : ContentProvider() {

    private val root: File get() = Environment.getExternalStorageDirectory()

    private fun file(documentId: String) = File(root, documentId.removePrefix("primary:"))

    private fun cursor(projection: Array<out String>?, files: List<File>): Cursor {
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS))
        for (f in files) {
            cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, "primary:" + f.relativeTo(root).path)
                .add(Document.COLUMN_DISPLAY_NAME, f.name)
                .add(Document.COLUMN_MIME_TYPE, if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream")
                .add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
                .add(Document.COLUMN_SIZE, f.length())
                .add(Document.COLUMN_FLAGS, 0)
        }
        return cursor
    }

    override fun onCreate() = true

    /** tree/<id>, tree/<id>/document/<id>[/children] or document/<id>[/children]. */
    private fun documentId(uri: Uri): String {
        val path = uri.pathSegments
        val document = path.indexOf("document")
        return if (document >= 0) path[document + 1] else path[1]
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = file(documentId(uri))
        return cursor(projection, if (uri.pathSegments.last() == "children") file.listFiles()?.toList() ?: emptyList() else listOf(file))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(documentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri) = if (file(documentId(uri)).isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"

    /**
     * Here insert gives null and update and delete give 0. Android's DocumentsProvider, which the
     * real provider extends, throws UnsupportedOperationException for all three.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
