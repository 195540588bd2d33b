/*
 * Shows a list of Status items and loads each thumbnail with Glide, either from the item's
 * document Uri or from its File, as isApi30 decides. The Context is stored in onCreateViewHolder
 * and reused in onBindViewHolder and the click handlers. A tap opens videos in an external viewer
 * and images in FullImageActivity, unless Constants.isStatusSelected is set. Selection lives in
 * each Status's isToSelect flag: selectUnSelectData flips it, and the next bind shows it through
 * rl_checked.
 */
package a.gautham.statusdownloader.Adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.ItemViewHolder
import com.dalsafen.wachatrecovery.model.Status
import com.dalsafen.wachatrecovery.ui.FullImageActivity
import com.dalsafen.wachatrecovery.utils.Constants

class FavouriteAdapter(private val imagesList: ArrayList<Status>) :
        RecyclerView.Adapter<ItemViewHolder>() {
    /**
     * Set in onCreateViewHolder and null until then, so every context!! in binding and in the
     * click handlers depends on a holder having been created first.
     */
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        context = parent.context
        return ItemViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_favourite, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Both buttons are made visible on every bind because recycled holders may still carry the
        // state of another item.
        holder.share.visibility = View.VISIBLE
        holder.save.visibility = View.VISIBLE
        val status = imagesList[position]
        if (status.isApi30) {
            Glide.with(context!!).load(status.documentFile!!.getUri()).into(holder.imageView)
        } else {
            Glide.with(context!!).load(status.file).into(holder.imageView)
        }
        // rl_checked follows isToSelect on every bind, so a recycled view shows the check overlay
        // only for items that are selected.
        if (!imagesList.get(position).isToSelect) {
            holder.rl_checked.visibility = View.GONE
        } else {
            holder.rl_checked.visibility = View.VISIBLE

        }
        holder.itemView.setOnClickListener { view: View? ->
            if (!Constants.isStatusSelected) {
                // Taps do nothing while Constants.isStatusSelected is true; otherwise the file
                // path goes to a viewer as video/mp4, or to FullImageActivity as the imageUri
                // extra.
                if (status.isVideo) {
                    val uri = Uri.parse(imagesList[position].file!!.path)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.setDataAndType(
                            Uri.parse(imagesList[position].file!!.path),
                            "video/mp4"
                    )
                    context!!.startActivity(intent)
                } else {
                    val intent = Intent(context, FullImageActivity::class.java)
                    intent.putExtra("imageUri", imagesList[position].file!!.path)
                    context!!.startActivity(intent)
                }

            }
        }
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }

    /**
     * Flips the flag in place without notifying the adapter, so the row's overlay only changes
     * after the item is rebound.
     */
    fun selectUnSelectData(position: Int) {
        val data = imagesList[position]
        data.isToSelect = !data.isToSelect
    }
}
