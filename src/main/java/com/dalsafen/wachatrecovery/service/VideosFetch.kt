/*
 * Runs the same newest-100 scan as the other fetchers and copies matching entries under the "WA
 * Video Saver" label. Each match is also appended to DataController's documentList, the same list
 * the document fetch fills, so both kinds of entry end up together there.
 */
package com.dalsafen.wachatrecovery.service

import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController

suspend fun WAStatusFetchService.videosFetch(
    documentFile: DocumentFile, currentDate: String, service: WAStatusFetchService
) {
    if (Constants.isDebug) Log.e("WA_fetch_media_3A", "WA coming is this function")
    // take(100) runs after the descending sort, so only the 100 newest entries are considered.
    val list =
        documentFile.listFiles()?.sortedByDescending { it.lastModified() }?.take(100)
            ?: emptyList()
    (list.indices).forEach {
        // Skip private sent .nomedia entries
        if (list[it].name!!.contains(".nomedia") || list[it].name!!.contains("Sent") || list[it].name!!.contains("Private")
        ) {
            return@forEach
        }
        // Only files modified on the current day are copied
        if (currentDate == service.convertDate(
                list[it].lastModified(), "yyyyMMdd"
            )
        ) {
            if (Constants.isDebug)
                Log.e("WA_fetch_media_4_img", list[it].uri.path.toString())
            ImageModel(list[it]).also { model ->
                if (Constants.isDebug)
                    Log.e("WA_fetch_media_4A", "WA image name = ${model.documentFile!!.name}")
                DataController.getInstance()!!.documentList.add(model)

                // The folder name is unwrapped with !!, so a nameless folder throws after the
                // model has already been added to documentList.
                service.copyMediaFiles(
                    model, service.applicationContext, "WA Video Saver", documentFile.name!!
                )
            }
        } else {
            // Non-matching entries are skipped without copying and are only logged in debug mode.
            if (Constants.isDebug)
                Log.e(
                    "WA_fetch_media_4_video",
                    list[it].uri.toString())
        }
    }
}
