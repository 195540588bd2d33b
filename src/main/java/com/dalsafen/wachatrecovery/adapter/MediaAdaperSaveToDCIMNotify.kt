/*
 * Redraws every row of the adapter and shows a short toast, so it must run on the main thread.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context
import android.widget.Toast

private suspend fun MediaAdaper.notifySavedToFavourite(context: Context) {
    this.notifyDataSetChanged()
    Toast.makeText(context, "File Successfully moved in Favourite folder", Toast.LENGTH_SHORT)
        .show()
}
