/*
 * Predicate that is true when an image's file has the same absolute path as the captured one; a
 * null file on either side throws.
 */
package com.dalsafen.wachatrecovery.adapter

import com.dalsafen.wachatrecovery.model.ImageModel

private class MediaAdaperOnBindViewHolderFilter1(private val status: ImageModel) :
    Function1<ImageModel, Boolean> {
    override fun invoke(image: ImageModel): Boolean {
        return image.file!!.absolutePath == status.file!!.absolutePath
    }
}
