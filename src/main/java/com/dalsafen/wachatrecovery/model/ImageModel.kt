/*
 * Holds one media entry built from a path string, a File, or a DocumentFile, flagged as video,
 * audio, favourite or selected. The File-with-title constructor and both DocumentFile constructors
 * take isVideo and isAudio from the name suffix and use isApi30 to tell File-backed entries from
 * DocumentFile-backed ones. The two single-file constructors leave those flags false.
 */
package com.dalsafen.wachatrecovery.model

import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.Serializable
import java.util.Objects

class ImageModel : Serializable {
    var isAudio = false
    var isFavourite = false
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

    constructor(file: File, title: String?, path: String?, isToSelect: Boolean, isFavourite: Boolean) {
        try
        {
            this.file = file
            this.title = title
            this.path = path
            isApi30 = false
            isVideo = file.name.endsWith(".mp4")
            // Both voice.opus and note.wav count as audio, and because the wav and opus checks
            // have no dot, any name ending in those letters matches.
            isAudio = file.name.endsWith(".mp3") || file.name.endsWith("wav") || file.name.endsWith("opus")
            this.isToSelect = isToSelect
            this.isFavourite = isFavourite
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    constructor(documentFile: DocumentFile) {
        // With a nameless DocumentFile, requireNonNull throws and the catch only prints it. The
        // object then keeps documentFile and isApi30 true, while isVideo and isAudio stay false.
        try{
            isApi30 = true
            this.documentFile = documentFile
            isVideo = Objects.requireNonNull(documentFile.name)!!.endsWith(".mp4")
            isAudio = documentFile.name!!.endsWith(".mp3") || documentFile.name!!.endsWith("wav") || documentFile.name!!.endsWith("opus")
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    constructor(documentFile: DocumentFile, date: Int) {
        try{
            isApi30 = true
            this.documentFile = documentFile
            // date is assigned before the name check, so it is kept even when the catch below
            // swallows a missing-name error.
            this.date = date
            isVideo = Objects.requireNonNull(documentFile.name)!!.endsWith(".mp4")
            isAudio = documentFile.name!!.endsWith(".mp3") || documentFile.name!!.endsWith("wav") || documentFile.name!!.endsWith("opus")
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    // Instances are never considered equal.
    override fun equals(any: Any?): Boolean {
        return false
    }
}
