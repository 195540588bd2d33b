/*
 * Shows a list of Status images in a RecyclerView. Each row has save and share buttons, and
 * tapping the image opens it in a full-screen dialog. The Context taken from the parent in
 * onCreateViewHolder is reused by every bind and click handler. Each Status is read through its
 * documentFile URI when isApi30 is set, or through its plain file otherwise, and the load, share
 * and full-screen code each make that choice.
 */
package com.dalsafen.wachatrecovery.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.model.Status
import com.dalsafen.wachatrecovery.utils.Common

class StatusDemoAdapter(private val imagesList: List<Status>, private val container: RelativeLayout) : RecyclerView.Adapter<ItemViewHolder>() {
    /**
     * Set in onCreateViewHolder from the parent. RecyclerView creates a holder before binding it,
     * so the context!! calls in onBindViewHolder find this already set.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_status, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val status = imagesList[position]
        if (status.isApi30) {
            Glide.with(context!!).load(status.documentFile!!.uri).into(holder.imageView)
        } else {
            Glide.with(context!!).load(status.file).into(holder.imageView)
        }

        // Set onClickListener for Save button
        holder.save.setOnClickListener { Common.copyFile(status, context!!, container) }

        // Set onClickListener for Share button
        holder.share.setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/jpg"

            // Pass image URI or path
            if (status.isApi30) {
                share.putExtra(Intent.EXTRA_STREAM, status.documentFile!!.uri)
            } else {
                // A plain file must be turned into a content URI before another app can read it.
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app. The file must also lie under one of that provider's
                // configured paths, or getUriForFile throws.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", status.file!!))
            }
            // Lets the app picked in the chooser read the content URI without holding storage
            // permission itself.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context!!.startActivity(Intent.createChooser(share, "Share image"))
        }

        // Set onClickListener for image to view in full screen
        holder.imageView.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(context)
            val layoutView = LayoutInflater.from(context).inflate(R.layout.view_image_full_screen, null)
            dialogBuilder.setView(layoutView)
            val imageView = layoutView.findViewById<ImageView>(R.id.img)
            if (status.isApi30) {
                Glide.with(context!!).load(status.documentFile!!.uri).into(imageView)
            } else {
                Glide.with(context!!).load(status.file).into(imageView)
            }
            val alertDialog = dialogBuilder.create()
            alertDialog.window!!.attributes.windowAnimations = R.style.SlidingDialogAnimation
            // Called after create() but before show(), because a window feature can only be
            // requested before the dialog's content is set up.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.show()
        }
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }
}
