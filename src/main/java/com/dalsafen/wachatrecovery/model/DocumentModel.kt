/*
 * Wraps a File with a selection flag that the only constructor sets and that stays mutable
 * afterward.
 */
package com.dalsafen.wachatrecovery.model

import java.io.File
import java.io.Serializable

class DocumentModel : Serializable {
    var fileFromPath: File
    var isToSelect = false

    constructor(fileFromPath: File, isToSelect: Boolean) {
        this.fileFromPath = fileFromPath
        this.isToSelect = isToSelect

    }

    // Instances are never considered equal.
    override fun equals(obj: Any?): Boolean {
        return false
    }

}
