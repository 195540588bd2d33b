/*
 * Shows status items with thumbnails and gives each one a save action, which copies the file into
 * a favourites folder under Downloads, plus a popup to share the file through a chooser or delete
 * it. The Context is stored in onCreateViewHolder and used by every handler created during
 * binding. A long press turns on a shared selection mode through Constants.isMediaSelected. After
 * that, taps toggle the item's isToSelect flag and report its path to imageInterface instead of
 * opening the file. Outside selection mode, taps open videos in an external viewer and images in
 * FullImageActivity.
 */
package a.gautham.statusdownloader.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.OnLongClickListener
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalsafen.wachatrecovery.Interfaces.ImageInterface
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.ItemViewHolder
import com.dalsafen.wachatrecovery.model.Status
import com.dalsafen.wachatrecovery.ui.FullImageActivity
import com.dalsafen.wachatrecovery.utils.Constants
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

class StatusAdapter(
    private val imagesList: ArrayList<Status>,
    val imageInterface: ImageInterface
) :
    RecyclerView.Adapter<ItemViewHolder>() {
    /**
     * Null until the first onCreateViewHolder; the context!! uses in binding and in the listeners
     * rely on that order.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        context = parent.context

        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_status, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Both buttons are reset on each bind because holders are recycled from other rows.
        holder.share.visibility = View.VISIBLE
        holder.save.visibility = View.VISIBLE
        val status = imagesList[position]
        if (status.isApi30) {
            Glide.with(context!!).load(status.documentFile!!.getUri()).into(holder.imageView)
        } else {
            Glide.with(context!!).load(status.file).into(holder.imageView)
        }

        // The button swaps to mark_done before the copy runs, so the row looks saved at once; only
        // an IOException swaps it back.
        holder.save.setOnClickListener { v: View? ->
            holder.mark_done.visibility = View.VISIBLE
            holder.save.visibility = View.GONE
            // Copy the status into the favourites folder under Downloads
            val dest =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + File.separator + "WAMediaFiles/WA Favourite Data"

            val dir = File(dest)
            // mkdirs also creates any missing parent folders, and its result is ignored.
            if (!dir.exists()) dir.mkdirs()

            // The copy keeps the source file name, so saving two statuses that share a name writes
            // the same path, and FileOutputStream replaces the earlier copy.
            val destFilePath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + File.separator + "WAMediaFiles/WA Favourite Data" + File.separator + status.file!!.name
            val destFile = File(destFilePath)
            try {
                copyFile(status.file!!, destFile)
            } catch (e: IOException) {
                // The save button comes back, so a failed copy is not shown as saved.
                e.printStackTrace()
                holder.mark_done.visibility = View.GONE
                holder.save.visibility = View.VISIBLE
            }
        }
        holder.share.setOnClickListener { v: View? ->
            val popup = PopupMenu(context, holder.share)
            popup.inflate(R.menu.status_menu)
            popup.setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.share -> {
                        val whatsAppIntent = Intent(Intent.ACTION_SEND)
                        // The MIME type follows isVideo: "video/mp4" for videos, "image/jpg" for
                        // everything else.
                        whatsAppIntent.type = if (status.isVideo) "video/mp4" else "image/jpg"
                        // The authority is the package name plus ".provider". A provider must be
                        // declared with that authority and its paths must cover the file, or
                        // getUriForFile throws IllegalArgumentException.
                        val screenshotUri = FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", status.file!!)
                        whatsAppIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri)
                        // Lets the receiving app read the content URI without holding storage
                        // permission itself.
                        whatsAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context!!.startActivity(Intent.createChooser(whatsAppIntent, "Share image"))
                        return@setOnMenuItemClickListener true
                    }
                    R.id.delete -> {
                        // The item leaves the list only if the file was deleted.
                        // notifyDataSetChanged then rebinds every visible row, which rebuilds the
                        // listeners with the shifted positions.
                        if (status.file!!.delete()) {
                            imagesList.removeAt(position)
                            notifyDataSetChanged()
                            Toast.makeText(context, "File Deleted", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(
                                context,
                                "Unable to Delete File",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        return@setOnMenuItemClickListener true
                    }

                }
                // Unknown menu ids return false, so the click is not consumed.
                false
            }
            popup.show()
        }

        // The overlay follows isToSelect on each bind.
        if (!imagesList.get(position).isToSelect) {
            holder.rl_checked.visibility = View.GONE
        } else {
            holder.rl_checked.visibility = View.VISIBLE

        }

        holder.itemView.setOnClickListener { v: View? ->
            if (Constants.isMediaSelected) {
                // In selection mode the overlay is flipped at once, then the flag is toggled and
                // the path is reported. notifyItemChanged rebinds the row, so the overlay ends up
                // matching the new flag. For example, a flag of false shows the overlay, becomes
                // true, and the rebind keeps it shown.
                if (imagesList.get(position).isToSelect) {
                    holder.rl_checked.visibility = View.GONE
                } else {
                    holder.rl_checked.visibility = View.VISIBLE
                }
                selectUnSelectData(position)
                Log.e("image_list", imagesList.get(position).file!!.path)
                imageInterface.onClick(imagesList.get(position).file!!.path)
                notifyItemChanged(position)
            } else {
                if (status.isVideo) {
                    val uri = Uri.fromFile(imagesList[position].file!!)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.setDataAndType(
                        Uri.fromFile(imagesList[position].file!!),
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

        // Starts selection mode by setting Constants.isMediaSelected, which the click listener
        // checks.
        holder.itemView.setOnLongClickListener(OnLongClickListener {
            // The overlay is set from the flag before it is toggled, and the rebind from
            // notifyItemChanged decides what is finally shown. For example, a flag of false hides
            // the overlay, flips to true, and the rebind shows it.
            if (imagesList.get(position).isToSelect) {
                holder.rl_checked.visibility = View.VISIBLE
            } else {
                holder.rl_checked.visibility = View.GONE

            }
            Constants.isMediaSelected = true
            selectUnSelectData(position)
            notifyItemChanged(position)
            imageInterface.onClick(imagesList.get(position).file!!.path)

            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire.
            true
        })
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }

    /**
     * Toggles in place without a notify call; both listeners call notifyItemChanged afterwards.
     */
    fun selectUnSelectData(position: Int) {
        val data = imagesList[position]
        data.isToSelect = !data.isToSelect
    }

    @Throws(IOException::class)
    private fun copyFile(sourceFile: File, destFile: File) {
        // A missing source returns without throwing, so the save listener's catch never runs and
        // mark_done stays visible.
        if (!sourceFile.exists()) {
            return
        }
        var source: FileChannel? = null
        var destination: FileChannel? = null
        source = FileInputStream(sourceFile).channel
        destination = FileOutputStream(destFile).channel
        if (destination != null && source != null) {
            // Copies all source.size() bytes of the source into the destination, starting at
            // position 0.
            destination.transferFrom(source, 0, source.size())
        }
        source?.close()
        destination?.close()
    }
}
