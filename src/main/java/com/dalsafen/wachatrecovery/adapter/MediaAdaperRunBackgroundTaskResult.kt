/*
 * Suspending extension that hands its context, path and position straight to saveToDCIM.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context

private suspend fun MediaAdaper.runBackgroundTaskResult(context: Context, path: String, position: Int) {
    saveToDCIM(context, path, position)

}
