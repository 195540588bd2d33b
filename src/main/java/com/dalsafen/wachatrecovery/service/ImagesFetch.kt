/*
 * Scans one folder the same way as the document and video variants. It sorts entries newest first,
 * keeps 100, and skips names containing any of the skip words. Each remaining entry modified on
 * currentDate is passed to copyMediaFiles under the "WA Images Saver" label, together with the
 * scanned folder's name. Unlike those variants, it adds no model to DataController, so copying is
 * its only effect.
 */
package com.dalsafen.wachatrecovery.service

import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.utils.Constants

suspend fun WAStatusFetchService.imagesFetch(
    documentFile: DocumentFile, currentDate: String, service: WAStatusFetchService
) {
    if (Constants.isDebug)
        Log.e("WA_fetch_media_3A_image", "start coroutine loop")
    // The descending sort runs before take(100), so of 150 entries the 50 oldest are dropped
    // unchecked.
    val list = documentFile.listFiles().sortedByDescending {
        it.lastModified()
    }.take(100)

    if (Constants.isDebug)
        Log.e("WA_fetch_media_3B_image", "WA images list size is = ${list.size}")
    (list.indices).forEach {
        if (Constants.isDebug)
            Log.e(
                "WA_fetch_media_3C_image",
                "WA images list size is = ${list[it].name}"
            )
        // Skip private sent .nomedia entries
        if (list[it].name!!.contains(".nomedia") || list[it].name!!.contains("Sent") || list[it].name!!.contains("Private")
        ) {
            // Acts as continue. An entry is skipped when its name contains any of .nomedia, Sent
            // and Private.
            return@forEach
        }

        // Only files modified on the current day are copied
        if (currentDate == service.convertDate(
                list[it].lastModified(),
                "yyyyMMdd"
            )
        ) {
            // This branch is reached only when convertDate of the entry's lastModified, with the
            // yyyyMMdd pattern, equals currentDate. The conversion is repeated here just to build
            // the log text.
            if (Constants.isDebug)
                Log.e(
                    "WA_fetch_media_4_image",
                    list[it].uri.path + " ---- " + service.convertDate(
                        list[it].lastModified(),
                        "yyyyMMdd"
                    )
                )
            ImageModel(list[it]).also { model ->
                if (Constants.isDebug)
                    Log.e(
                        "WA_fetch_media_4A_image",
                        "WA image name = ${model.documentFile!!.name}"
                    )
                // documentFile.name!! is the scanned folder's name, not the entry's, and it throws
                // if that folder has no name.
                service.copyMediaFiles(
                    model,
                    service.applicationContext,
                    "WA Images Saver",
                    documentFile.name!!
                )
            }
        } else {
            // Entries from other days are not copied; they are only logged when Constants.isDebug
            // is set.
            if (Constants.isDebug)
                Log.e("WA_fetch_media_5_image", list[it].uri.toString())
        }
    }
}
