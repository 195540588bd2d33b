/*
 * Scans one folder, keeps its 100 most recently modified entries, and handles each one modified on
 * currentDate. For each such entry it wraps the entry in an ImageModel, appends it to the shared
 * DataController documentList, and passes it to copyMediaFiles. Sorting comes before take, so the
 * kept entries are the newest: with 250 entries, the 150 oldest are never examined.
 */
package com.dalsafen.wachatrecovery.service

import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController

suspend fun WAStatusFetchService.documentsFetch(
    documentFile: DocumentFile, currentDate: String, service: WAStatusFetchService
) {
    if (Constants.isDebug)
        Log.e("WA_fetch_media_3A_doc", "start coroutine loop")
    // If the chain yields null, the ?: fallback gives an empty list, and the loop then runs zero
    // times.
    val list =
        documentFile.listFiles()?.sortedByDescending {
            it.lastModified()
        }?.take(100)
            ?: emptyList()
    if (Constants.isDebug)
        Log.e("WA_fetch_media_3B_doc", "WA document list size is = ${list.size}")
    (list.indices).forEach {
        // Skip private sent .nomedia entries
        if (list[it].name!!.contains(".nomedia") || list[it].name!!.contains("Sent") || list[it].name!!.contains("Private")
        ) {
            // The name checks are case-sensitive, and name!! throws if an entry has no name.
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

                // When the scanned folder has no name, the model is still added to documentList,
                // but no copy is made.
                documentFile.name?.let { folderName ->
                    service.copyMediaFiles(
                        model,
                        service.applicationContext,
                        "WA Document Saver",
                        folderName
                    )
                }
            }
        } else {
            if (Constants.isDebug)
                Log.e("WA_fetch_media_5", list[it].uri.toString())
        }
    }
}
