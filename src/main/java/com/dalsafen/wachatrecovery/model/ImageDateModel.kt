/*
 * Describes one media item built from a path string, a File, or a DocumentFile, and the chosen
 * constructor decides which fields get set. isApi30 is true only for the two DocumentFile
 * constructors, and isVideo comes from a .mp4 name suffix.
 */
package com.dalsafen.wachatrecovery.model

import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.Serializable
import java.util.Objects

class ImageDateModel : Serializable {
    var imagesFromPath: String? = null
    var documentFile: DocumentFile? = null
    var date: Int? = null
    var file: File? = null
    var title: String? = null
    var path: String? = null
    var isToSelect = false
    var isVideo = false
    var isApi30 = false
    var fileFromPath: File? = null

    constructor(imagesFromPath: String, isToSelect: Boolean) {
        this.imagesFromPath = imagesFromPath
        this.isToSelect = isToSelect

    }

    constructor(fileFromPath: File, isToSelect: Boolean) {
        this.fileFromPath = fileFromPath
        this.isToSelect = isToSelect

    }

    constructor(file: File, title: String?, path: String?, isToSelect: Boolean) {
        this.file = file
        this.title = title
        this.path = path
        isApi30 = false
        // The suffix check is case-sensitive, so clip.mp4 gives true and clip.MP4 gives false.
        isVideo = file.name.endsWith(".mp4")
        this.isToSelect = isToSelect

    }

    constructor(documentFile: DocumentFile) {
        isApi30 = true
        this.documentFile = documentFile
        // requireNonNull throws NullPointerException when the DocumentFile has no name, so
        // construction fails instead of leaving isVideo unset.
        isVideo = Objects.requireNonNull(documentFile.name)!!.endsWith(".mp4")
    }

    constructor(documentFile: DocumentFile, date: Int) {
        isApi30 = true
        this.documentFile = documentFile
        this.date = date
        isVideo = Objects.requireNonNull(documentFile.name)!!.endsWith(".mp4")
    }

    // Instances are never considered equal.
    override fun equals(obj: Any?): Boolean {
        return false
    }

}
