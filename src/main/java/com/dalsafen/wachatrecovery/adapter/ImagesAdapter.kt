/*
 * Shows a grid of image paths with Glide and lets each row either open a full-screen viewer or
 * toggle a selection mark. Selection mode is a global flag in Constants. A long press turns it on,
 * and while it is on, a tap flips the row's isToSelect flag, reports the path through
 * imageInterface and rebinds the row so its check mark follows the flag. The list is held by
 * reference, so flags flipped here are seen by whoever passed it in.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalsafen.wachatrecovery.Interfaces.ImageInterface
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.ui.FullImageActivity
import com.dalsafen.wachatrecovery.utils.Constants

class ImagesAdapter(
    private val context: Context,
    private val getImagesFromPath: java.util.ArrayList<ImageModel>,
    val imageInterface:ImageInterface
) : RecyclerView.Adapter<ImagesAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgMedia: ImageView = itemView.findViewById(R.id.imgMedia)
        val rl_checked: ImageView = itemView.findViewById(R.id.rl_checked)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_images_layout, parent, false
            )
        )

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (Constants.isDebug) {
            // With debug on, a null path throws here before Glide is reached.
            Log.e("error_message_adapter", getImagesFromPath[position].imagesFromPath!!)
        }

        // The memory cache is skipped, so a rebound row reloads from Glide's disk cache, which
        // keeps both source and transformed data.
        Glide.with(context)
            .load(getImagesFromPath[position].imagesFromPath)
            .placeholder(R.mipmap.placeholder)
            .error(R.mipmap.ic_launcher_round)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .fitCenter()
            .into(holder.imgMedia)
        // The check mark mirrors the stored flag, so a recycled row shows the state of its new
        // item.
        if (!getImagesFromPath[position].isToSelect) {
            holder.rl_checked.visibility = View.GONE
        } else {
            holder.rl_checked.visibility = View.VISIBLE
        }
        // This listener captures the position passed to this bind.
        holder.itemView.setOnClickListener {
            if (Constants.isMediaSelected) {
                if (getImagesFromPath[position].isToSelect) {
                    holder.rl_checked.visibility = View.GONE
                } else {
                    holder.rl_checked.visibility = View.VISIBLE
                }
                // Flipping the flag and then calling notifyItemChanged rebinds the row. The rebind
                // sets the mark from the new flag and overrides the visibility set just above.
                selectUnSelectData(position)
                imageInterface.onClick(getImagesFromPath[position].imagesFromPath!!)
                notifyItemChanged(position)

            } else {
                    val intent =
                        Intent(context, FullImageActivity::class.java).putExtra(
                            "imageUri",
                            getImagesFromPath[position].imagesFromPath
                        )
                    context.startActivity(intent)
            }
        }
        holder.itemView.setOnLongClickListener {
            if (getImagesFromPath[position].isToSelect) {
                holder.rl_checked.visibility = View.VISIBLE
            } else {
                holder.rl_checked.visibility = View.GONE
            }
            // This turns selection mode on for every row, so later taps select instead of opening
            // the viewer.
            Constants.isMediaSelected = true
            selectUnSelectData(position)
            notifyItemChanged(position)
            imageInterface.onClick(getImagesFromPath[position].imagesFromPath!!)
            // Returning true consumes the long press, so no click fires after it.
            true
        }
    }


    override fun getItemCount(): Int {
        return getImagesFromPath.size
    }

    fun selectUnSelectData(position: Int) {
        val image = getImagesFromPath[position]
        image.isToSelect = !image.isToSelect
    }
}
