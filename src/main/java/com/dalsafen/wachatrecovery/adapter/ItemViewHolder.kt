/*
 * Holds the views of one row, looked up once by id so binding need not search the view tree again.
 */
package com.dalsafen.wachatrecovery.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dalsafen.wachatrecovery.R

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var imageView: ImageView
    var save: ImageButton
    var share: ImageButton
    val rl_checked: ImageView
    val mark_done: ImageView

    /**
     * Each id must exist in the inflated layout, or the non-null assignment fails when the holder
     * is built.
     */
    init {
        imageView = itemView.findViewById(R.id.ivThumbnail)
        save = itemView.findViewById(R.id.save)
        share  = itemView.findViewById(R.id.share)
        rl_checked = itemView.findViewById(R.id.rl_checked)
        mark_done  = itemView.findViewById(R.id.fav_mark)
    }
}
