/*
 * Has the media scanner index one file: init starts the connection, the connected callback scans
 * mFile, and scan completion disconnects.
 */
package com.dalsafen.wachatrecovery.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri

import java.io.File

class SingleMediaScanner(
    context: Context?,
    private val mFile: File
) : MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * This is initialized before init runs, because property initializers and init blocks execute
     * in declaration order.
     */
    private val mMs: MediaScannerConnection =
        MediaScannerConnection(context, this)

    override fun onMediaScannerConnected() {
        mMs.scanFile(mFile.absolutePath, null)
    }

    override fun onScanCompleted(
        path: String?,
        uri: Uri?
    ) {
        mMs.disconnect()
    }

    init {
        mMs.connect()
    }
}
