/*
 * Shows video thumbnails from ImageModel paths and either plays a video or toggles it into a
 * selection. A long press sets the shared Constants.isVideoSelected flag and toggles the row.
 * While that flag is on, taps toggle rows as well and report the path to the ImageInterface; with
 * the flag off, a tap plays the video. Selection lives in each model's isToSelect, flipped in the
 * list the caller passed in, and rl_checked shows it.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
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
import com.dalsafen.wachatrecovery.ui.VideoPlayActivity
import com.dalsafen.wachatrecovery.utils.Constants

class VideosAdapter (
    private val context: Context,
    private val getImagesFromPath: ArrayList<ImageModel>,
    val imageInterface: ImageInterface
) : RecyclerView.Adapter<VideosAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgMedia: ImageView
        val rl_checked: ImageView

        init {
            imgMedia = itemView.findViewById(R.id.imgMedia)
            rl_checked = itemView.findViewById(R.id.rl_checked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_video_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Glide draws a frame from the video path, showing the placeholder while loading and the
        // launcher icon on failure. The memory cache is skipped, so thumbnails come back from the
        // disk cache on rebind.
        Glide.with(context)
            .load(getImagesFromPath.get(position).imagesFromPath)
            .placeholder(R.mipmap.placeholder)
            .error(R.mipmap.ic_launcher_round)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .fitCenter()
            .into(holder.imgMedia)

        if (getImagesFromPath.get(position).isToSelect) {
            holder.rl_checked.visibility = View.VISIBLE
        } else
            holder.rl_checked.visibility = View.GONE

        holder.itemView.setOnClickListener(View.OnClickListener {
            if (Constants.isVideoSelected) {
                // The check is set to the state the flag is about to take, and then
                // notifyItemChanged rebinds the row from the flipped flag.
                if (getImagesFromPath.get(position).isToSelect) {
                    holder.rl_checked.visibility = View.GONE
                } else
                    holder.rl_checked.visibility = View.VISIBLE

                selectUnSelectData(position)
                imageInterface.onClick(getImagesFromPath.get(position).imagesFromPath!!)
                notifyItemChanged(position)
            } else {
                if (Constants.isDebug)
                    Log.e("video_path", getImagesFromPath.get(position).imagesFromPath!!)

                // Case-sensitive test for a path inside this app's own external files media folder
                // under the external storage root. Those paths open in VideoPlayActivity with the
                // path as the "uri" extra, and any other path goes to an outside player.
                if (getImagesFromPath.get(position).imagesFromPath!!.contains(
                        Environment.getExternalStorageDirectory().toString() + "/Android/data/com.dalsafen.wachatrecovery/files/media/"
                        , false)
                ) {
                    val intent = Intent(context, VideoPlayActivity::class.java)
                    intent.putExtra("uri", getImagesFromPath.get(position).imagesFromPath)
                    context.startActivity(intent)
                } else {
                    Log.e(
                        "video_path_else_1",
                        getImagesFromPath.get(position).imagesFromPath!!
                    )
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getImagesFromPath.get(position).imagesFromPath)
                    )
                    // setDataAndType sets the URI and the video/mp4 type together, because setting
                    // the type on its own would clear the data given to the constructor.
                    intent.setDataAndType(Uri.parse(getImagesFromPath.get(position).imagesFromPath), "video/mp4")
                    context.startActivity(intent)
                }
            }
        })

        holder.itemView.setOnLongClickListener(View.OnLongClickListener {
            // Unlike a tap, this sets the check from the current, unflipped flag, and the
            // notifyItemChanged below rebinds from the flipped one. For example, an unselected row
            // first hides its check and then shows it.
            if (getImagesFromPath.get(position).isToSelect) {
                holder.rl_checked.visibility = View.VISIBLE
            } else
                holder.rl_checked.visibility = View.GONE

            Constants.isVideoSelected = true
            selectUnSelectData(position)
            notifyItemChanged(position)
            imageInterface.onClick(getImagesFromPath.get(position).imagesFromPath!!)
            true
        })
    }

    override fun getItemCount(): Int {
        return getImagesFromPath.size
    }

    private fun getImage(id: String): Bitmap? {
        return ThumbnailUtils.createVideoThumbnail(id, MediaStore.Video.Thumbnails.MINI_KIND)
    }

    fun selectUnSelectData(position: Int) {
        val model = getImagesFromPath.get(position)
        model.isToSelect = !model.isToSelect
    }
}
