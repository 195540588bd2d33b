/*
 * Binds a list of ImageModel files into one row layout whose image, audio and document sections
 * are shown or hidden by tabNumber, and for status rows also by each model's isAudio and isVideo
 * flags. A tap either opens the file, through an Intent, a FileProvider Uri or FullImageActivity,
 * or, while the shared Constants.isMediaSelected flag is set, flips the model's isToSelect flag
 * and reports back through ImageInterface. The star button edits three records together: the
 * favourites list held by DataController, a byte-length list kept by this adapter, and the copy
 * stored under "favouriteFiles". A popup menu shares or deletes the file, and further helpers copy
 * files into MediaStore's Downloads collection, delete MediaStore rows, and resolve content Uris
 * and MIME types.
 */
package com.dalsafen.wachatrecovery.adapter

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalsafen.wachatrecovery.Interfaces.ImageInterface
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.Util
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.ui.FullImageActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// tabNumber: 1 images, 2 videos, 3 audio, 4 statuses, 5 favourites, 6 documents, 7 voice notes
class MediaAdaper(
    var context: Context,
    var getImagesFromPath: ArrayList<ImageModel>,
    var imageInterface: ImageInterface,
    var tabNumber: Int
) :
    RecyclerView.Adapter<MediaAdaper.MyViewHolder>() {

    /**
     * Byte lengths of the favourite files, read in init. The star toggles below change it along
     * with the DataController list and its saved copy, so rebinding judges favourites by it.
     */
    val getFavouriteListSize = ArrayList<Long>()
    /**
     * Points at the same list object DataController holds, read once at construction. The star
     * handler below fetches the list from DataController again rather than going through this
     * field.
     */
    var getFavouriteList:ArrayList<ImageModel>? = null
    /**
     * Fills getFavouriteListSize with one entry per favourite, in list order, and logs each
     * length. File.length() returns 0 for a file that no longer exists, so a vanished favourite
     * adds 0 and then matches any empty or missing file in this list. A favourite whose file is
     * null throws here, and the adapter cannot be built.
     */
    init {
        getFavouriteList = DataController.getInstance()!!.favouriteDataControllerList
        getFavouriteList!!.forEach {
            Log.e("file_size", it.file!!.length().toString()+"")
            getFavouriteListSize.add(it.file!!.length())
        }
    }

    /**
     * Holds the views of row_video_layout, the one layout every tab uses. onBindViewHolder decides
     * which sections are visible, so a recycled holder keeps whatever visibility the previous bind
     * left unless the current tab's branch sets it again.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgMedia: ImageView = itemView.findViewById(R.id.imgMedia)
        val rl_checked: ImageView = itemView.findViewById(R.id.rl_checked)
        val imgVideoPlay:ImageView = itemView.findViewById(R.id.imgVideoPlay)
        val rl_image:RelativeLayout = itemView.findViewById(R.id.rl_image)
        var songName: TextView? = itemView.findViewById(R.id.txtSname)
        val rl_audio:RelativeLayout = itemView.findViewById(R.id.rl_audio)
        var songTime: TextView? = itemView.findViewById(R.id.txtSongTime)
        var fav_unmarked: ImageButton = itemView.findViewById(R.id.save)
        var share: ImageButton = itemView.findViewById(R.id.share)
        val fav_marked:ImageView = itemView.findViewById(R.id.fav_mark)
        val rl_menuItem:RelativeLayout = itemView.findViewById(R.id.rl_menuItem)
        val rl_document:RelativeLayout = itemView.findViewById(R.id.rl_document)
        val imgDocMedia:ImageView = itemView.findViewById(R.id.imgDocMedia)
        val txtFileType:TextView = itemView.findViewById(R.id.txtFileType)
        val txtFileName:TextView = itemView.findViewById(R.id.txtFileName)
        val txtFileSize:TextView = itemView.findViewById(R.id.txtFileSize)
        val rl_checked_doc:ImageView = itemView.findViewById(R.id.rl_checked_doc)
        val rl_checked_voice:ImageView = itemView.findViewById(R.id.rl_checked_voice)
    }

    /**
     * Inflates the same row for every position. viewType is not consulted, so every tab difference
     * is handled at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_video_layout, parent, false)
        )
    }

    /**
     * Counts getImagesFromPath directly. The star, delete and save paths shrink the count as soon
     * as they call removeAt, before their notify call.
     */
    override fun getItemCount(): Int {
        return getImagesFromPath.size
    }

    /**
     * Binding runs in a fixed order: tab layout and content, favourite star, thumbnail or audio
     * text for tabs 1 to 3, the selection tick, then the click, long-click, star and share
     * listeners. For tab 4 the tick step reads rl_image visibility, so it has to follow the layout
     * step. The listeners capture this bind's position and model, and the next bind of the holder
     * replaces them.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Every step sits inside one try. An exception, such as a null file hitting !!, skips all
        // later steps of this bind, including listener setup, and is only printed.
        try
        {

            val model = getImagesFromPath[position]

            // Tabs 1 and 2 only set visibility here; their thumbnails load in the second when
            // below. A tab number outside 1 to 7 leaves the row's visibility as the last bind left
            // it.
            when (tabNumber) {
                1 -> {
                    holder.imgVideoPlay.visibility=View.GONE
                    holder.rl_audio.visibility=View.GONE
                    holder.rl_image.visibility=View.VISIBLE
                }
                2 -> {
                    holder.imgVideoPlay.visibility=View.VISIBLE
                    holder.rl_audio.visibility=View.GONE
                    holder.rl_image.visibility=View.VISIBLE
                }

                3 -> {
                    holder.rl_audio.visibility=View.VISIBLE
                    holder.rl_image.visibility=View.GONE
                }
                4 -> {

                   if(Constants.isDebug){
                       Log.e("isAudio", "" + model.path + " -- " + model.isAudio);
                   }
                    // Status rows decide per model. A non-audio row shows a thumbnail, with the
                    // play badge only when isVideo is set. An audio row shows the file name and
                    // duration text instead.
                    if(!model.isAudio){
                        if(model.isVideo){
                            holder.imgVideoPlay.visibility=View.VISIBLE
                        }else{
                            holder.imgVideoPlay.visibility=View.GONE
                        }
                        holder.rl_audio.visibility=View.GONE
                        holder.rl_image.visibility=View.VISIBLE
                        // With isApi30 set, the image loads from documentFile's Uri; otherwise it
                        // loads from the File. The chosen source must be non-null, or !! throws
                        // into the outer catch.
                        if (model.isApi30) {
                            Glide.with(context)
                                .load(model.documentFile!!.getUri())
                                .into(holder.imgMedia)
                        } else {
                            Glide.with(context)
                                .load(model.file!!)
                                .into(holder.imgMedia)
                        }
                    }else{
                        holder.rl_audio.visibility=View.VISIBLE
                        holder.rl_image.visibility=View.GONE
                        holder.songName!!.text = model.file!!.name
                        // getTimeFromUri returns an empty string when the duration cannot be read,
                        // so the time label goes blank and the bind continues.
                        holder.songTime!!.text= getTimeFromUri(model.file!!.absolutePath)
                    }

                }
                
                // Favourites mix file kinds, so the path's ending chooses the layout, checked in
                // this order: mp3 or opus as audio, pdf or apk as a document card, anything else
                // as a thumbnail. The tests compare trailing characters without a dot and are case
                // sensitive, so "track.MP3" falls through to the thumbnail branch.
                5 -> {

                    holder.fav_unmarked.visibility=View.GONE
                    holder.share.visibility=View.GONE

                    if(model.file!!.absolutePath.endsWith("mp3") || model.file!!.absolutePath.endsWith("opus")){
                        holder.rl_audio.visibility=View.VISIBLE
                        holder.rl_image.visibility=View.GONE
                        holder.songName!!.text = model.file!!.name
                        holder.songTime!!.text= getTimeFromUri(model.file!!.absolutePath)
                    }else if(model.file!!.absolutePath.endsWith("pdf") || model.file!!.absolutePath.endsWith("apk")){
                        holder.rl_document.visibility=View.VISIBLE
                        holder.txtFileName.text = model.file!!.name
                        holder.txtFileType.text = model.file!!.extension
                        holder.txtFileSize.text = getStringSizeLengthFile(model.file!!.length())
                    }else{
                        holder.rl_audio.visibility=View.GONE
                        holder.rl_image.visibility=View.VISIBLE
                        if(model.isVideo){
                            holder.imgVideoPlay.visibility=View.VISIBLE
                        }else{
                            holder.imgVideoPlay.visibility=View.GONE
                        }
                        if (model.isApi30) {
                            Glide.with(context)
                                .load(model.documentFile!!.getUri())
                                .into(holder.imgMedia)
                        } else {
                            Glide.with(context)
                                .load(model.file!!)
                                .into(holder.imgMedia)
                        }
                    }
                }
                // The document card shows the name, the extension and the size formatted by
                // getStringSizeLengthFile.
                6->{
                    holder.rl_document.visibility=View.VISIBLE
                    holder.rl_image.visibility=View.GONE
                    holder.rl_audio.visibility=View.GONE



                    holder.txtFileName.text = model.file!!.name
                    holder.txtFileType.text = model.file!!.extension
                    holder.txtFileSize.text = getStringSizeLengthFile(model.file!!.length())

                    // The first matching name ending picks the icon, and names with no listed
                    // ending get the doc icon. For example "notes.txt" gets R.drawable.txt,
                    // "slides.ppt" gets R.drawable.pdf, and "Scan.PDF" gets the doc icon because
                    // the pdf test is lower case.
                    if(model.file!!.name.endsWith("apk")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.apk))
                    }else if(model.file!!.name.endsWith("docx")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.doc))
                    }else if(model.file!!.name.endsWith("pdf")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.pdf))
                    }else if(model.file!!.name.endsWith("xlsx")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.xls))
                    }else if(model.file!!.name.endsWith("csv")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.csv))
                    }else if(model.file!!.name.endsWith("ppt")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.pdf))
                    }else if(model.file!!.name.endsWith("txt")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.txt))
                    }
                    else if(model.file!!.name.endsWith("gif")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.gif))
                    }
                    else if(model.file!!.name.endsWith("mp3")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.mp3))
                    }
                    else if(model.file!!.name.endsWith("mp4")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.vid))
                    }
                    else if(model.file!!.name.endsWith("zip")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.zip))
                    }
                    else if(model.file!!.name.endsWith("rar")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.rar))
                    }
                    else if(model.file!!.name.endsWith("jpeg") || model.file!!.name.endsWith("png") ||
                        model.file!!.name.endsWith("jpg") || model.file!!.name.endsWith("HEIC") || model.file!!.name.endsWith("MOV") ||
                        model.file!!.name.endsWith("HEIF") || model.file!!.name.endsWith("heic") ||
                        model.file!!.name.endsWith("mov") || model.file!!.name.endsWith("JPG") || model.file!!.name.endsWith("JPEG")){
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.img))
                    }
                    else{
                        holder.imgDocMedia.setImageDrawable(context.getDrawable(R.drawable.doc))
                    }

                }
                // Voice notes always use the audio section, with the file name and its duration
                // string in the two labels.
                7 ->{
                    holder.rl_document.visibility=View.GONE
                    holder.rl_image.visibility=View.GONE
                    holder.rl_audio.visibility=View.VISIBLE
                    holder.songName!!.text = model.file!!.name
                    holder.songTime!!.text= getTimeFromUri(model.file!!.absolutePath)

                }
            }

            // A row counts as favourite when its byte length equals the length of any favourite
            // in getFavouriteListSize. Paths are not compared: with a 2048-byte favourite, every
            // 2048-byte file in this list gets the gold star. This runs on every bind and
            // overwrites model.isFavourite, so the flag follows this size list.
            if (getFavouriteListSize.contains(model.file!!.length())) {
                model.isFavourite = true
                holder.fav_unmarked.visibility = View.VISIBLE
                holder.fav_unmarked.setImageResource(R.drawable.gold_star)
            } else {
                model.isFavourite = false
                holder.fav_unmarked.setImageResource(R.drawable.star_outline)
            }

            // Tabs 1 and 2 load the thumbnail from the absolute path. A placeholder shows while
            // loading and the round launcher icon on error, and the result is cached on disk but
            // not in memory. Tab 3 fills its audio labels here rather than in the first when.
            when (tabNumber) {
                1, 2 -> {
                    Glide.with(context).load(model.file!!.absolutePath).placeholder(R.mipmap.placeholder)
                        .error(R.mipmap.ic_launcher_round).diskCacheStrategy(
                            DiskCacheStrategy.ALL)
                        .skipMemoryCache(true).fitCenter().into(holder.imgMedia)
                }
                3 -> {
                    holder.songName!!.text = model.file!!.name
                    holder.songTime!!.text= getTimeFromUri(model.file!!.absolutePath)
                }
            }


            // The tick overlay mirrors the model's isToSelect flag. Tabs 3 and 7 use
            // rl_checked_voice, documents use rl_checked_doc, tab 4 uses whichever matches the
            // section made visible above, and other tabs use rl_checked. Both states are set on
            // every bind, so a recycled holder does not carry over the previous row's tick.
            if (!getImagesFromPath[position].isToSelect) {
                when (tabNumber) {
                    3, 7 -> holder.rl_checked_voice.visibility =
                        View.GONE
                    6 -> holder.rl_checked_doc.visibility=View.GONE
                    4 -> {
                        if(holder.rl_image.visibility==View.VISIBLE){
                            holder.rl_checked.visibility = View.GONE
                        }else{
                            holder.rl_checked_voice.visibility = View.GONE
                        }
                    }
                    else -> holder.rl_checked.visibility = View.GONE
                }
            } else {
                when (tabNumber) {
                    3, 7 -> holder.rl_checked_voice.visibility =
                        View.VISIBLE
                    6 -> holder.rl_checked_doc.visibility=View.VISIBLE
                    4 -> {
                        if(holder.rl_image.visibility==View.VISIBLE){
                            holder.rl_checked.visibility = View.VISIBLE
                        }else{
                            holder.rl_checked_voice.visibility = View.VISIBLE
                        }
                    }

                    else -> holder.rl_checked.visibility = View.VISIBLE
                }
            }

            // A tap means one of two things, decided by the shared Constants.isMediaSelected flag.
            // In selection mode it toggles this row; otherwise it opens the file in the way the
            // current tab chooses.
            holder.itemView.setOnClickListener {
                if (Constants.isMediaSelected) {
                    // The overlay is set from the flag before it flips, to the opposite state. An
                    // unselected row (isToSelect false) gets its tick shown, then
                    // selectUnSelectData turns the flag true, so the view and the model agree.
                    if (getImagesFromPath[position].isToSelect) {
                        when (tabNumber) {
                            3, 7 -> holder.rl_checked_voice.visibility =
                                View.GONE
                            6 -> holder.rl_checked_doc.visibility = View.GONE
                            4 -> {
                                if(holder.rl_image.visibility==View.VISIBLE){
                                    holder.rl_checked.visibility = View.GONE
                                }else{
                                    holder.rl_checked_voice.visibility = View.GONE
                                }
                            }
                            else -> holder.rl_checked.visibility = View.GONE
                        }
                    } else {
                        when (tabNumber) {
                            3, 7 -> holder.rl_checked_voice.visibility =
                                View.VISIBLE
                            6 -> holder.rl_checked_doc.visibility = View.VISIBLE
                            4 -> {
                                if(holder.rl_image.visibility==View.VISIBLE){
                                    holder.rl_checked.visibility = View.VISIBLE
                                }else{
                                    holder.rl_checked_voice.visibility = View.VISIBLE
                                }
                            }
                            else -> holder.rl_checked.visibility = View.VISIBLE
                        }
                    }
                    selectUnSelectData(position)
                    // Tabs 1, 2, 4, 5 and 6 pass the tapped file's absolute path to
                    // imageInterface.onClick. Every other tab, including 3 and 7, only sends
                    // onCellClickListener(true).
                    if(tabNumber==1 || tabNumber==2 || tabNumber==4 || tabNumber==6 || tabNumber==5){
                        imageInterface.onClick(getImagesFromPath[position].file!!.absolutePath)
                    }else{
                        imageInterface.onCellClickListener(true)
                    }
                    // Rebinding the row redraws the tick from the flipped flag, through the same
                    // logic as a normal bind.
                    notifyItemChanged(position)
                } else {
                    // Outside selection mode, tab 1 hands the absolute path to FullImageActivity
                    // under the "imageUri" extra.
                    if (tabNumber == 1) {
                        val intent = Intent(context, FullImageActivity::class.java)
                        intent.putExtra("imageUri", model.file!!.absolutePath)
                        context.startActivity(intent)
                    } else if (tabNumber == 2) {


                        val filePath = getImagesFromPath[position].file!!.absolutePath

                        // Videos under this app's own external files media folder open through
                        // FileProvider. Any other path is passed as a file Uri with type video/mp4.
                        if (filePath.contains(Environment.getExternalStorageDirectory().toString()+"/Android/data/com.dalsafen.wachatrecovery/files/media/")) {
                            playVideoFile(model.file!!)
                        }else{
                            val uri: Uri = Uri.fromFile(model.file!!)
                            val videoIntent = Intent(Intent.ACTION_VIEW, uri)
                            videoIntent.setDataAndType(Uri.fromFile(model.file!!), "video/mp4")
                            context.startActivity(videoIntent)
                        }

                    } else if (tabNumber == 3) {
                        try {
                            Log.e(
                                "voice_url",
                                getImagesFromPath[position].file!!.absolutePath
                            )
                            val uri = FileProvider.getUriForFile(
                                context,
                                context.packageName + ".provider",
                                getImagesFromPath[position].file!!
                            )



                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.setDataAndType(uri, "audio/*")
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()

                            Log.e("voice_error", e.message!!)
                        }
                    }

                    else if(tabNumber == 4){

                        if(model.isVideo){
                            playVideoFile(getImagesFromPath[position].file!!)
                        }else{
                            if(model.isAudio){
                                if(model.file!!.absolutePath.endsWith("mp3")){
                                    val uri = FileProvider.getUriForFile(
                                        context,
                                        context.packageName + ".provider",
                                        model.file!!
                                    )
                                    val intent = Intent()
                                    intent.action = Intent.ACTION_VIEW
                                    intent.setDataAndType(uri, "audio/*")
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                    context.startActivity(intent)
                                }else{
                                    if(model.file!!.path.endsWith("opus")){
                                        openOPUSFile(model.file!!)
                                    }else{
                                        val uri = FileProvider.getUriForFile(
                                            context,
                                            context.packageName + ".provider",
                                            model.file!!
                                        )
                                        val intent = Intent()
                                        intent.action = Intent.ACTION_VIEW
                                        intent.setDataAndType(uri, "audio/*")
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                        context.startActivity(intent)
                                    }
                                }

                            }else{
                                val intent = Intent(context, FullImageActivity::class.java)
                                intent.putExtra("imageUri", getImagesFromPath[position].file!!.path)
                                context.startActivity(intent)
                            }

                        }
                    }
                    else if (tabNumber == 5) {

                        // Favourites are checked in this order: mp3 ending, isVideo, opus ending,
                        // apk ending, a list of image endings, and finally Utils.openDocumentFile.
                        // An mp3 therefore opens as audio even when isVideo is set, and apk files
                        // go through openFileByName's chooser.
                        if(model.file!!.absolutePath.endsWith("mp3")){
                            val uri = FileProvider.getUriForFile(
                                context,
                                context.packageName + ".provider",
                                model.file!!
                            )
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.setDataAndType(uri, "audio/*")
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            context.startActivity(intent)
                        }else{
                            if(model.isVideo){
                                playVideoFile(getImagesFromPath[position].file!!)
                            }else{
                                if(model.file!!.path.endsWith("opus")){
                                    openOPUSFile(model.file!!)
                                }else if(model.file!!.path.endsWith("apk")){
                                    openFileByName(context, getImagesFromPath[position].file!!.path)
                                }
                                else{
                                    if(model.file!!.name.endsWith("jpeg") || model.file!!.name.endsWith("png") ||
                                        model.file!!.name.endsWith("jpg") || model.file!!.name.endsWith("HEIC") || model.file!!.name.endsWith("MOV") ||
                                        model.file!!.name.endsWith("HEIF") || model.file!!.name.endsWith("heic") ||
                                        model.file!!.name.endsWith("mov") || model.file!!.name.endsWith("JPG") || model.file!!.name.endsWith("JPEG")){
                                        val intent = Intent(context, FullImageActivity::class.java)
                                        intent.putExtra("imageUri", getImagesFromPath[position].file!!.path)
                                        context.startActivity(intent)
                                    }else{
                                        Utils.openDocumentFile(getImagesFromPath[position].file!!, context)
                                    }
                                }
                            }
                        }
                    }


                    else if (tabNumber == 6) {
                        // The apk test uses contains, not endsWith. Any name with "apk" anywhere
                        // in it, such as "apk_notes.pdf", goes to openFileByName; other documents
                        // go to Utils.openDocumentFile.
                        if(getImagesFromPath[position].file!!.name.contains("apk")){
                            openFileByName(context, getImagesFromPath[position].file!!.path)
                        }else{
                            Utils.openDocumentFile(getImagesFromPath[position].file!!, context)
                        }
                    }
                    else if(tabNumber==7){
                        openOPUSFile(getImagesFromPath[position].file!!)
                    }
                }
            }

            // A long press starts selection on every tab except 5. The listener returns true in
            // all cases, so the long press is consumed even on the favourites tab, where nothing
            // else happens.
            holder.itemView.setOnLongClickListener {
                if(tabNumber!=5){
                    // The overlay here follows the flag before it flips. notifyItemChanged below
                    // then rebinds the row and redraws the tick from the flipped value.
                    if (!getImagesFromPath[position].isToSelect) {
                        when (tabNumber) {
                            1, 2 -> holder.rl_checked.visibility = View.GONE
                            4 -> {
                                if(holder.rl_image.visibility==View.VISIBLE){
                                    holder.rl_checked.visibility = View.GONE
                                }else{
                                    holder.rl_checked_voice.visibility = View.GONE
                                }
                            }
                            3, 7 -> holder.rl_checked_voice.visibility =
                                View.GONE
                            6 -> holder.rl_checked_doc.visibility=View.GONE
                        }
                    } else {
                        when (tabNumber) {
                            1, 2 -> holder.rl_checked.visibility = View.VISIBLE
                            4 -> {
                                if(holder.rl_image.visibility==View.VISIBLE){
                                    holder.rl_checked.visibility = View.VISIBLE
                                }else{
                                    holder.rl_checked_voice.visibility = View.VISIBLE
                                }
                            }
                            3, 7 -> holder.rl_checked_voice.visibility =
                                View.VISIBLE
                            6 -> holder.rl_checked_doc.visibility=View.VISIBLE
                        }
                    }
                    // Setting the shared flag turns later taps on any row into selection toggles,
                    // until other code clears it.
                    Constants.isMediaSelected = true
                    selectUnSelectData(position)
                    notifyItemChanged(position)
                    // Tabs 3 and 7 send onCellClickListener(true), and tabs 1, 2, 4 and 6 send the
                    // absolute path to onClick. Any other tab number sends file.path instead.
                    if(tabNumber==3 || tabNumber==7){
                        imageInterface.onCellClickListener(true)
                    }else{
                        if(tabNumber==1 || tabNumber==2 || tabNumber==6 || tabNumber==4){
                            imageInterface.onClick(getImagesFromPath[position].file!!.absolutePath)
                        }else{
                            imageInterface.onClick(getImagesFromPath[position].file!!.path)
                        }
                    }
                }
                true
            }

            // The star keeps three records in step: the DataController list, getFavouriteListSize,
            // and the copy saved under "favouriteFiles". On tabs other than 5 it toggles. On tab 5
            // it always removes the favourite and drops the row.
            holder.fav_unmarked.setOnClickListener{

                if(tabNumber==1 || tabNumber==2 || tabNumber==4 || tabNumber==6 || tabNumber==7 || tabNumber==3){
                    if(Constants.isDebug){
                        Log.e("check_isFav", model.isFavourite.toString()+"")
                    }
                    // Removal matches the DataController list by absolute path but
                    // getFavouriteListSize by length, and ArrayList.remove drops only the first
                    // equal Long. With two 2048-byte favourites, one 2048-byte entry stays in the
                    // size list after this step.
                    if(model.isFavourite){
                        model.isFavourite=!model.isFavourite
                        holder.fav_unmarked.setImageResource(R.drawable.star_outline)
                        // This local name shadows the getFavouriteList field. Both refer to
                        // DataController's list as long as that list object is not replaced.
                        val getFavouriteList = DataController.getInstance()!!.favouriteDataControllerList



                        getFavouriteList.removeIf { it.file!!.absolutePath.equals(model.file!!.absolutePath) }
                        getFavouriteListSize.remove(model.file!!.length())
                        // The whole list is saved again after each change, so the stored copy
                        // includes the removal before the broadcast goes out.
                        Util.saveSerializedObject(context, "favouriteFiles", DataController.getInstance()!!.favouriteDataControllerList)


                    }else{
                        // A new ImageModel built from the file is added, not the row's own model.
                        // Its length goes into getFavouriteListSize, so the next bind of any row
                        // with that length shows the gold star.
                        val imageModel = ImageModel(
                            model.file!!,
                            model.file!!.name,
                            model.file!!.absolutePath,
                            false,
                            true
                        )
                        DataController.getInstance()!!.favouriteDataControllerList.add(imageModel)
                        getFavouriteListSize.add(model.file!!.length())
                        Util.saveSerializedObject(context, "favouriteFiles", DataController.getInstance()!!.favouriteDataControllerList)

                        holder.fav_unmarked.visibility = View.VISIBLE
                        holder.fav_unmarked.setImageResource(R.drawable.gold_star)
                        // The flag flips only after saving, leaving model.isFavourite true for the
                        // next tap on this row.
                        model.isFavourite=!model.isFavourite
                    }
                    // Sends the "TAG_REFRESH_7" local broadcast after either change, so receivers
                    // registered with LocalBroadcastManager can reload.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("TAG_REFRESH_7"))
                }else{
                    Log.e("data_click_5", model.isFavourite.toString()+"")


                    // On the favourites tab the star only removes. The flag is cleared, the entry
                    // is removed by path and one size entry by length, and the list is saved
                    // before the row goes.
                    model.isFavourite=false

                    holder.fav_unmarked.setImageResource(R.drawable.star_outline)

                    DataController.getInstance()!!.favouriteDataControllerList.removeIf { it.file!!.absolutePath.equals(model.file!!.absolutePath) }
                    getFavouriteListSize.remove(model.file!!.length())
                    Util.saveSerializedObject(context, "favouriteFiles", DataController.getInstance()!!.favouriteDataControllerList)


                    // The removal from getImagesFromPath and the notifications run in a later
                    // main-looper message, after this click returns. They use the position
                    // captured at bind time. notifyItemRangeChanged rebinds the rows from that
                    // position on, so shifted rows get listeners with their new positions.
                    Handler(Looper.getMainLooper()).post {
                        getImagesFromPath.removeAt(position)
                        notifyItemRemoved(position)
                        notifyItemRangeChanged(position, getImagesFromPath.size)
                    }

                }
            }
            // The share button opens status_menu, which has share and delete entries. A handled
            // item returns true, and any other item id returns false.
            holder.share.setOnClickListener {

                val popupMenu = PopupMenu(context, holder.share)
                popupMenu.inflate(R.menu.status_menu)

                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.share -> {
                            // Image and video shares send the file as a FileProvider stream with a
                            // read grant and add a fixed EXTRA_TEXT. They then wrap the intent in
                            // a chooser.
                            if(tabNumber==1){
                                val share = Intent(Intent.ACTION_SEND)
                                share.type = "image/jpg"
                                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName+".provider",
                                    File(model.file!!.absolutePath)))
                                share.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Download & share anyone's status instantly—no permissions needed! "+"https://play.google.com/store/apps/details?id=com.dalsafen.wachatrecovery"
                                )
                                // setPackage limits the share to that one package, so the chooser
                                // offers no other apps.
                                share.setPackage("com.whatsapp")
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                context.startActivity(Intent.createChooser(share, "Share Image"))
                                return@setOnMenuItemClickListener true
                            }else if(tabNumber==2){
                                val intent = Intent(Intent.ACTION_SEND)
                                intent.type = "video/mp4"
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName+".provider", File(model.file!!.absolutePath)))
                                intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Download & share anyone's status instantly—no permissions needed! https://play.google.com/store/apps/details?id=com.dalsafen.wachatrecovery"
                                )
                                intent.setPackage("com.whatsapp")
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                context.startActivity(Intent.createChooser(intent, "Share Video"))
                                return@setOnMenuItemClickListener true
                            }
                            else if(tabNumber==3){
                                val share = Intent(Intent.ACTION_SEND)
                                share.type = "audio/*"
                                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName+".provider",
                                    File(getImagesFromPath[position].file!!.absolutePath)))
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                context.startActivity(Intent.createChooser(share, "Share audio"))
                                return@setOnMenuItemClickListener true
                            }else if(tabNumber==4){
                                // Status shares choose video/mp4 or image/jpg from isVideo. This
                                // branch has no return of its own and ends at the lambda's final
                                // true.
                                val intent = Intent(Intent.ACTION_SEND)
                                if(model.isVideo){
                                    intent.setType("video/mp4")
                                }else{
                                    intent.setType("image/jpg")
                                }

                                intent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    FileProvider.getUriForFile(context, context.packageName+".provider", model.file!!)
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Download & share anyone's status instantly—no permissions needed! https://play.google.com/store/apps/details?id=com.dalsafen.wachatrecovery"
                                )
                                intent.setPackage("com.whatsapp")
                                context.startActivity(Intent.createChooser(intent, "Share image"))
                            }
                            else if(tabNumber == 6 || tabNumber == 7 || tabNumber == 5){

                                val share = Intent(Intent.ACTION_SEND)
                                share.type = "*/*"
                                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName+".provider",
                                    File(getImagesFromPath[position].file!!.absolutePath)))
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                context.startActivity(Intent.createChooser(share, "Share Document"))
                                return@setOnMenuItemClickListener true
                            }
                        }
                        // Delete removes the file from storage first. The row is dropped and the
                        // whole list refreshed only when File.delete() reports success; otherwise
                        // a Toast reports the failure and the list is left unchanged.
                        R.id.delete -> {

                            if(tabNumber==1 || tabNumber==2 || tabNumber==4 || tabNumber==6){
                                System.gc()

                                val deleted = model.file!!.delete()


                                if (deleted) {
                                    getImagesFromPath.removeAt(position)
                                    notifyDataSetChanged()
                                    Toast.makeText(context, "File Deleted", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(context, "Unable to Delete File", Toast.LENGTH_SHORT).show()
                                }
                                return@setOnMenuItemClickListener true
                            }else{

                                // The other tabs run the same delete inside a try, so an exception
                                // is logged here instead of reaching the outer handler. A null
                                // file turns into such an exception at the !! below.
                                val imageFile: File? = getImagesFromPath[position].file


                                System.gc()

                                try {
                                    val deleted = imageFile!!.delete()
                                    if (deleted) {
                                        getImagesFromPath.removeAt(position)
                                        notifyDataSetChanged()
                                        Toast.makeText(context, "File Deleted", Toast.LENGTH_SHORT).show()
                                    } else {
                                        Toast.makeText(context, "Unable to Delete File", Toast.LENGTH_SHORT).show()
                                    }

                                } catch (e: Exception) {
                                    Log.e("file_delete_issue", e.message!!)
                                }
                                return@setOnMenuItemClickListener true
                            }


                        }
                        else -> return@setOnMenuItemClickListener false
                    }
                    true
                }
                popupMenu.show()
            }

        }catch (e:Exception){
            // Exceptions from any bind step end up here and are only printed. The row keeps
            // whatever state the earlier steps set.
            e.printStackTrace()
        }



    }


    /**
     * Builds a small video frame bitmap of MINI_KIND size from a file path. The platform returns
     * null when no frame can be extracted.
     */
    private fun getImage(id:String):Bitmap?{
        return ThumbnailUtils.createVideoThumbnail(id, MediaStore.Video.Thumbnails.MINI_KIND)
    }

    /**
     * Only flips isToSelect. Callers pair it with notifyItemChanged so the tick is redrawn.
     */
    fun selectUnSelectData(position: Int) {
        val imageModel = getImagesFromPath[position]
        imageModel.isToSelect = !imageModel.isToSelect
    }


    /**
     * Reads the duration in milliseconds and formats hours, minutes and seconds as two digits
     * each. For 3723000 ms: hours 1, minutes 62 - 60 = 2, seconds 3723 - 3720 = 3, giving
     * "01:02:03". A missing duration makes !! throw, and any failure returns an empty label.
     */
    fun getTimeFromUri(path: String) : String {
        var time= ""
        try {
            val retriever = MediaMetadataRetriever()
            // The path goes through Uri.parse with no scheme. If the retriever cannot read from
            // that Uri, setDataSource throws and the catch returns the empty label.
            retriever.setDataSource(context, Uri.parse(path))

            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!

            time = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time.toLong()),
                TimeUnit.MILLISECONDS.toMinutes(time.toLong()) -
                        TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(
                                time.toLong()
                            )
                        ),
                TimeUnit.MILLISECONDS.toSeconds(time.toLong()) -
                        TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                time.toLong()
                            )
                        )
            )

        } catch (e: Exception) {
            e.printStackTrace()
            time = ""
        }
        return time
    }

    /**
     * Copies the whole source into destFile using FileChannel.transferFrom, from offset 0 for
     * source.size() bytes. FileOutputStream creates destFile or truncates it first. A missing
     * source returns without touching destFile, and other IO failures leave as IOException.
     */
    @Throws(IOException::class)
    private fun copyFile(sourceFile: File, destFile: File) {
        if (!sourceFile.exists()) {
            return
        }
        var source: FileChannel? = null
        var destination: FileChannel? = null
        source = FileInputStream(sourceFile).channel
        destination = FileOutputStream(destFile).channel
        if (destination != null && source != null) {
            destination.transferFrom(source, 0, source.size())
        }
        source?.close()
        destination?.close()
    }


    /**
     * Copies the file at sourcePath into Downloads/WAMediaFiles/WA Favourite Data through
     * MediaStore, deletes the source, then removes the row at position. A null sourcePath throws
     * at !!, and a missing file is logged and skipped. runBackgroundTask calls it on
     * Dispatchers.Default because the copy blocks.
     */
    fun saveToDCIM(context: Context, sourcePath: String?, position: Int) {
        val sourceFile = File(sourcePath!!)

        // Check if the source file exists
        if (!sourceFile.exists()) {
            Log.e("File Transfer", "Source file does not exist.")
            return
        }


        // An older copy at this public Downloads path is deleted first. The new copy is written
        // through the resolver, not through this File.
        val destFile = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                    + File.separator + "WAMediaFiles/WA Favourite Data/" + sourceFile.name
        )

        if(destFile.exists()){
            destFile.delete()
        }


        val pathToSave = Environment.DIRECTORY_DOWNLOADS + "/" + "WAMediaFiles/WA Favourite Data" + "/" + sourceFile.name
        Log.e("WAMediaFiles", pathToSave)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.name)
        // Every file inserted here is labelled audio/mp3, whatever its real kind. RELATIVE_PATH
        // places it under Downloads in the same subfolder as destFile.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
        values.put(
            MediaStore.MediaColumns.RELATIVE_PATH,
            Environment.DIRECTORY_DOWNLOADS + "/" + "WAMediaFiles/WA Favourite Data"
        )

        val resolver = context.contentResolver
        // Inserts a new row into the external Files collection and gets back the Uri that the copy
        // below writes to.
        val uri = resolver.insert(MediaStore.Files.getContentUri("external"), values)

        try {
            // Copies in 1024-byte chunks until read returns -1. Both streams are closed by use,
            // even if a write throws.
            resolver.openOutputStream(uri!!).use { outputStream ->
                FileInputStream(sourceFile).use { inputStream ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream!!.write(buffer, 0, bytesRead)
                    }
                    Log.d("File Transfer", "File saved to DCIM successfully.")
                    // The source is deleted only after the full copy, and only a successful delete
                    // removes the row. The removal, the full refresh and the Toast then run on
                    // Main inside a new coroutine.
                    val isDeleted = sourceFile.delete()
                    if (isDeleted) {
                        // The caller runs this on Dispatchers.Default, so the row removal, list
                        // refresh and Toast are switched to Main.
                        CoroutineScope(Dispatchers.IO).launch {


                            //Switch to the Main thread
                            withContext(Dispatchers.Main) {
                                getImagesFromPath.removeAt(position)
                                notifyDataSetChanged()
                                Toast.makeText(context, "File saveToDcimOnMain", Toast.LENGTH_SHORT).show()
                            }
                        }


                    }
                }
            }
        } catch (e: IOException) {
            Log.e("File Transfer", "Error saving file: ${e.message}")
        }
    }



    /**
     * Shows a non-cancelable "Please wait..." dialog on Main. On Dispatchers.Default it then waits
     * two seconds and runs saveToDCIM, and it dismisses the dialog once that returns. The row
     * removal inside saveToDCIM runs in its own coroutine, so it can happen after the dialog
     * closes.
     */
    fun runBackgroundTask(context: Context, path: String, position: Int){
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Please wait...")
        progressDialog.setCancelable(false)


        CoroutineScope(Dispatchers.Main).launch {
            // Show loading indicator on the UI thread
            showLoading(progressDialog)

            // Perform the long-running task on a background thread
            withContext(Dispatchers.Default) {
                val result = performLongRunningTask()
                showResult(result)
                saveToDCIM(context, path, position)
            }

            // Hide loading indicator once the task is complete
            hideLoading(progressDialog)
        }
    }

    /**
     * Blocks the calling thread for 2000 ms and returns a fixed string. An interrupt during the
     * sleep throws InterruptedException to the caller.
     */
    @Throws(InterruptedException::class)
    fun performLongRunningTask(): String {
        Thread.sleep(2000)
        return "Task Completed"
    }


    fun showResult(result: String) {
    }

    /**
     * Showing and dismissing a ProgressDialog touches views, so both must run on the main thread,
     * as they do in runBackgroundTask.
     */
    fun showLoading(progressDialog: ProgressDialog) {
        progressDialog.show()
    }

    fun hideLoading(progressDialog: ProgressDialog) {
        progressDialog.dismiss()
    }


    /**
     * Formats a byte count with two decimals using 1024-based steps. Below 1024² bytes it shows
     * Kb: 512 bytes gives "0.50 Kb" and 0 gives "0.00 Kb". 1572864 bytes gives "1.50 Mb", and
     * sizes of 1024⁴ bytes or more get no text. DecimalFormat uses the default locale, so some
     * locales show "0,50 Kb".
     */
    fun getStringSizeLengthFile(size: Long): String {
        val df = DecimalFormat("0.00")

        val sizeKb = 1024.0f
        val sizeMb = sizeKb * sizeKb
        val sizeGb = sizeMb * sizeKb
        val sizeTerra = sizeGb * sizeKb


        return if(size<sizeMb)
            df.format(size / sizeKb)+ " Kb"
        else if(size<sizeGb)
            df.format(size / sizeMb) + " Mb"
        else if(size<sizeTerra)
            df.format(size / sizeGb) + " Gb"
        else
            ""
    }


    fun openOPUSFile(file: File) {
        try {
            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                file
            )
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(uri, "audio/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            context.startActivity(intent)
        }catch (e: Exception) {
            e.printStackTrace()

            Log.e("voice_error", e.message!!)
        }
    }




    /**
     * Deletes rows of the external Images collection whose DATA column equals the file's absolute
     * path. It returns true when at least one row was removed. A SecurityException returns false,
     * and other exceptions reach the caller.
     */
    fun deleteImageFromMediaStore(context: Context, imageFile: File): Boolean {
        val contentResolver = context.contentResolver
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val selection = MediaStore.Images.Media.DATA + "=?"
        val selectionArgs = arrayOf(imageFile.absolutePath)

        return try{
            val rowsDeleted = contentResolver.delete(imageUri, selection, selectionArgs)
            rowsDeleted > 0
        }catch (e: SecurityException){
            e.printStackTrace()
            return false
        }

    }



    /**
     * Takes a persistable read-write grant on the Uri before deleting. The platform throws
     * SecurityException when no persistable grant was offered for that Uri, so such a Uri returns
     * false with no delete attempted. Other exceptions are logged and also return false.
     */
    fun deleteImageByUri(context: Context, uri: Uri): Boolean {
        return try{
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            val rowsDeleted = context.contentResolver.delete(uri, null, null)
            rowsDeleted > 0
        }catch (e: SecurityException){
            e.printStackTrace()

            Log.e("file_delete_issue", e.message!!)
            false
        }catch (e: Exception){
            e.printStackTrace()


            Log.e("file_delete_issue", e.message!!)
            false
        }
    }



    /**
     * Finds the first Images row whose DATA equals the file's absolute path and builds its content
     * Uri from _ID. With no match, or a null cursor, it returns null. use closes the cursor in
     * either case.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        var uri: Uri? = null
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null)
        cursor?.use {
            if (it.moveToFirst()) {
                val idColumn: Int = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id: Long = it.getLong(idColumn)
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return uri
    }




    /**
     * Shows a Toast with the name and tab number, maps the tab to a subfolder name, then queries
     * Downloads by exact display name. It deletes the first row whose RELATIVE_PATH contains that
     * subfolder and returns the result of that one delete, or false when no row matches. Because
     * of the Toast, callers must be on the main thread.
     */
    fun deleteFileFromDownloadsSubfolder(context: Context, fileName: String, tabNumber: Int): Boolean {
        Toast.makeText(context, fileName+ " - " +tabNumber, Toast.LENGTH_SHORT).show()
        var subfolderName = ""
        when (tabNumber) {
            3 -> {
                subfolderName = "WA Audio Saver"
            }
            2 -> {
                subfolderName = "WA Video Saver"

            }
            1 -> {
                subfolderName = "WA Images Saver"
            }

            5 -> {
                subfolderName = "WA Favourite Data"
            }

            7 -> {
                subfolderName = "WA Voice Saver"
            }



            6 -> {
                subfolderName = "WA Document Saver"
            }
        }
        // The display name is passed as a bound selection argument, so quotes or other special
        // characters in it are matched literally.
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Downloads._ID,
            MediaStore.Downloads.DISPLAY_NAME,
            MediaStore.Downloads.RELATIVE_PATH // Path relative to Downloads
        )

        val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
        val selectionArgs = arrayOf(fileName)

        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null
        )

        Log.e("relative_path_", cursor.toString()+"")
        cursor?.use {
            // No sort order is passed, so rows come back in the provider's default order, and that
            // order decides which same-named row is deleted.
            while (it.moveToNext()) {
                val relativePath = it.getString(it.getColumnIndexOrThrow(MediaStore.Downloads.RELATIVE_PATH))
                Log.e("relative_path", relativePath)
                if (relativePath?.contains(subfolderName) == true) {
                    val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Downloads._ID))
                    val fileUri = ContentUris.withAppendedId(collection, id)
                    val rowsDeleted = contentResolver.delete(fileUri, null, null)
                    return rowsDeleted > 0
                }
            }
        }
        return false
    }






    /**
     * Runs the same search as the tab version, but takes the subfolder name directly and shows no
     * Toast. A null subfolderName throws at !! as soon as a row with a non-null relative path is
     * checked; with no matching row it returns false.
     */
    fun deleteFileFromDownloadsSubfolder(context: Context, fileName: String, subfolderName: String?): Boolean {
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Downloads._ID,
            MediaStore.Downloads.DISPLAY_NAME,
            MediaStore.Downloads.RELATIVE_PATH
        )

        val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
        val selectionArgs = arrayOf(fileName)

        val contentResolver = context.contentResolver
        val cursor: Cursor? = contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null
        )

        cursor?.use {
            while (it.moveToNext()) {
                val relativePath = it.getString(it.getColumnIndexOrThrow(MediaStore.Downloads.RELATIVE_PATH))

                // contains is a substring test, so "WA Voice Saver" also matches a path such as
                // "Download/Old WA Voice Saver/".
                if (relativePath != null && relativePath.contains(subfolderName!!)) {
                    val fileId = it.getLong(it.getColumnIndexOrThrow(MediaStore.Downloads._ID))
                    val fileUri = ContentUris.withAppendedId(collection, fileId)

                    val rowsDeleted = contentResolver.delete(fileUri, null, null)
                    return rowsDeleted > 0  // Return true if the file was successfully deleted
                }
            }
        }

        return false  // Return false if the file was not found or deleted
    }



    /**
     * Opens a file through a chooser, after building a FileProvider Uri and working out its MIME
     * type. A null path throws at !!, and a missing file shows "File not found!" and returns.
     * getUriForFile is outside the try, so a path the provider cannot map throws to the caller,
     * while a missing handler only shows a Toast.
     */
    fun openFileByName(context: Context, filePath: String?) {
        val file = File(filePath!!)
        if (!file.exists()) {
            Toast.makeText(context, "File not found!", Toast.LENGTH_SHORT).show()
            return
        }

        // Get the file URI using FileProvider
        val fileUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            file
        )

        // Get the file's MIME type
        val mimeType = getMimeType(context, fileUri)
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())

        // Create an Intent to open the file
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // The intent carries only a read grant, so the opening app can read the content Uri
            // but not write to it.
            setDataAndType(fileUri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // Grant temporary read access
        }

        try {
            context.startActivity(Intent.createChooser(intent, "Open with"))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show()
        }
    }

    // Helper function to get MIME type
    fun getMimeType(context: Context, uri: Uri): String {
        // The resolver's answer is used when it has one. Only when it returns null is the
        // extension looked up.
        val contentResolver = context.contentResolver
        var mimeType = contentResolver.getType(uri)
        if (mimeType == null) {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            if (fileExtension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase(
                    Locale.getDefault()))
            }
        }
        return mimeType ?: "*/*" // Default to all files if unknown
    }

    fun playVideoFile(file: File){
        var videoUri :Uri
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
            videoUri = FileProvider.getUriForFile(context, context.packageName+".provider",file)
        else
            videoUri = Uri.fromFile(file)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(videoUri,"video/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
