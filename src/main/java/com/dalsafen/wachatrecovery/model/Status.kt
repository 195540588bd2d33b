/*
 * Describes one status entry backed by either a File or a DocumentFile, with isApi30 marking
 * which. Each constructor sets isVideo, which has no default, and isAudio from the name suffix. A
 * DocumentFile with a null name makes requireNonNull throw, so no Status is created.
 */
package com.dalsafen.wachatrecovery.model

import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.util.Objects

class Status {
    var documentFile: DocumentFile? = null
    var file: File? = null
    var title: String? = null
    var path: String? = null
    var isToSelect = false
    var isVideo: Boolean
    var isApi30 = false
    var isAudio = false

    constructor(file: File, title: String?, path: String?, isToSelect: Boolean) {
        this.file = file
        this.title = title
        this.path = path
        isApi30 = false
        isVideo = file.name.endsWith(".mp4")
        isAudio = file.name.endsWith(".mp3") || file.name.endsWith("opus") || file.name.endsWith("wav")
        this.isToSelect = isToSelect
    }

    constructor(documentFile: DocumentFile) {
        isApi30 = true
        this.documentFile = documentFile
        isVideo = Objects.requireNonNull(documentFile.name)!!.endsWith(".mp4")
        isAudio = documentFile.name!!.endsWith(".mp3") || documentFile.name!!.endsWith("opus") || documentFile.name!!.endsWith("wav")
    }
}
