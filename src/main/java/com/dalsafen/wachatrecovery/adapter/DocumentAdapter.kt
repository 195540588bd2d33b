/*
 * Shows a list of document entries as rows with path, extension, size, an icon and a check mark,
 * and lets the user multi-select them. Each row's selection lives in its ImageModel's isToSelect
 * flag, while Constants.isDocumentSelected is a shared switch for selection mode. A long press
 * turns the mode on and flips that row; later taps flip rows while the mode stays on. After each
 * flip, notifyDataSetChanged rebinds every row, and onBindViewHolder redraws each check mark from
 * its flag.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.Interfaces.ImageInterface
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.utils.Constants
import java.io.File
import java.net.URLEncoder
import java.text.DecimalFormat
import java.util.ArrayList
import kotlin.io.extension

/**
 * The adapter keeps the list passed in and flips isToSelect on its items, so the caller can read
 * the selections from that same list.
 */
class DocumentAdapter(
    private val context: Context,
    private val getDocumentFromPath: ArrayList<ImageModel>, val imageInterface: ImageInterface
) :
    RecyclerView.Adapter<DocumentAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_document_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val imageModel = getDocumentFromPath[position]
        // Both documentFile and its URI path must be non-null, or the !! throws while binding.
        val path = imageModel.documentFile!!.uri.path!!
        val e = URLEncoder.encode(path, "UTF-8")
        val file = File(path)
        Log.e("document_path_0", e)
        Log.e("document_path_1", file.path)
        Log.e("document_path_2", file.absolutePath)
        Log.e("document_path_3", file.canonicalPath)
        // Shows the whole absolute path rather than only the file name; the extension below is the
        // text after the last dot, or empty if there is none.
        holder.txtFileName.text = file.absolutePath
        holder.txtFileType.text = file.extension
        holder.txtFileSize.text =
            getStringSizeLengthFile(imageModel.documentFile!!.length())

        // The icon is picked from the suffix of the parent folder's name, not the file's own
        // extension; the first matching branch wins, and any other name gets the txt icon.
        if (imageModel.documentFile!!.parentFile!!.name!!.endsWith("apk")) {
            holder.imgMedia.setImageDrawable(context.getDrawable(R.drawable.txt))
        } else if (imageModel.documentFile!!.parentFile!!.name!!.endsWith("docx")) {
            holder.imgMedia.setImageDrawable(context.getDrawable(R.drawable.doc))
        } else if (imageModel.documentFile!!.parentFile!!.name!!.endsWith("pdf")) {
            holder.imgMedia.setImageDrawable(context.getDrawable(R.drawable.pdf))
        } else if (imageModel.documentFile!!.parentFile!!.name!!.endsWith("xlsx")) {
            holder.imgMedia.setImageDrawable(context.getDrawable(R.drawable.xls))
        } else if (imageModel.documentFile!!.parentFile!!.name!!.endsWith("csv")) {
            holder.imgMedia.setImageDrawable(context.getDrawable(R.drawable.csv))
        } else if (imageModel.documentFile!!.parentFile!!.name!!.endsWith("ppt")) {
            holder.imgMedia.setImageDrawable(context.getDrawable(R.drawable.ppt))
        } else if (imageModel.documentFile!!.parentFile!!.name!!.endsWith("txt")) {
            holder.imgMedia.setImageDrawable(context.getDrawable(R.drawable.txt))
        } else {
            holder.imgMedia.setImageDrawable(context.getDrawable(R.drawable.txt))
        }
        // Both branches are needed because a recycled holder keeps the visibility of the row it
        // last showed.
        if (!getDocumentFromPath[position].isToSelect) {
            holder.rl_checked.visibility = View.GONE
        } else {
            holder.rl_checked.visibility = View.VISIBLE
        }

        // The listener uses the position from this bind; notifyDataSetChanged rebinds all rows, so
        // each listener is replaced with the current position.
        holder.itemView.setOnClickListener {
            if (Constants.isDocumentSelected) {
                if (getDocumentFromPath[position].isToSelect) {
                    holder.rl_checked.visibility = View.GONE
                } else {
                    holder.rl_checked.visibility = View.VISIBLE
                }
                selectUnSelectData(position)
                notifyDataSetChanged()
            } else {
                getDocumentFromPath[position].documentFile!!.parentFile!!.name!!.contains("apk")
            }
        }

        // Returning true consumes the long press, so no click follows it; the shared flag keeps
        // selection mode on for later taps.
        holder.itemView.setOnLongClickListener {
            if (getDocumentFromPath[position].isToSelect) {
                holder.rl_checked.visibility = View.VISIBLE
            } else {
                holder.rl_checked.visibility = View.GONE

            }
            Constants.isDocumentSelected = true
            selectUnSelectData(position)
            notifyDataSetChanged()
            true
        }
    }

    override fun getItemCount(): Int {
        return getDocumentFromPath.size
    }

    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imgMedia: ImageView = itemView.findViewById(R.id.imgMedia)
        val txtFileType: TextView = itemView.findViewById(R.id.txtFileType)
        val txtFileName: TextView = itemView.findViewById(R.id.txtFileName)
        val txtFileSize: TextView = itemView.findViewById(R.id.txtFileSize)
        val rl_checked: ImageView = itemView.findViewById(R.id.rl_checked)

    }


    /**
     * Example: 1536 bytes is under 1048576, so it gives 1536 / 1024 = "1.50 Kb", and 512 bytes
     * gives "0.50 Kb". 3145728 bytes gives "3.00 Mb". Sizes of 1024^4 bytes or more fall through
     * to an empty string.
     */
    fun getStringSizeLengthFile(size: Long): String {
        val df = DecimalFormat("0.00")
        val sizeKb = 1024.0f
        val sizeMb = sizeKb * sizeKb
        val sizeGb = sizeMb * sizeKb
        val sizeTerra = sizeGb * sizeKb
        if (size < sizeMb) return df.format(size / sizeKb)
            .toString() + " Kb" else if (size < sizeGb) return df.format(size / sizeMb)
            .toString() + " Mb" else if (size < sizeTerra) return df.format(size / sizeGb)
            .toString() + " Gb"
        return ""

    }

    /**
     * Only flips the flag; the caller must notify the adapter so the check marks are redrawn.
     */
    fun selectUnSelectData(position: Int) {
        getDocumentFromPath[position].isToSelect = !getDocumentFromPath[position].isToSelect
    }
}
