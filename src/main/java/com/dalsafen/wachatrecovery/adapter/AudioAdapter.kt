/*
 * Shows audio files in a RecyclerView, one row per DocumentModel with the file name and its
 * duration, and runs a selection mode over them. A long press switches on the global
 * Constants.isAudioSelected flag and toggles that row's isToSelect. After that, plain taps toggle
 * rows too, while taps outside selection mode open the file in an external player. Each toggle
 * tells the CellClickListener and rebinds the row, and onBindViewHolder paints the row's
 * background from isToSelect. On every bind the adapter publishes its button listener through the
 * companion field, and it reads the duration from file metadata.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.dalsafen.wachatrecovery.Interfaces.CellClickListener
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.model.DocumentModel
import com.dalsafen.wachatrecovery.utils.Constants

import java.util.concurrent.TimeUnit

/**
 * Keeps a reference to the caller's list rather than a copy, so toggling isToSelect here changes
 * the same DocumentModel objects the caller holds.
 */
class AudioAdapter
    (
    private val context: Context,
    private val getAudioFromPath: ArrayList<DocumentModel>,
    val cellClickListener: CellClickListener,
    val btnlistener: BtnClickListener
) : RecyclerView.Adapter<AudioAdapter.MyViewHolder>() {

    // Contract for row button presses: it receives a file URI, the row's time label and seek bar,
    // and a string naming the button that was pressed.
    interface BtnClickListener {
        fun onBtnClick(
            uri: String,
            songTime: TextView,
            songPrgs: SeekBar,
            btnPress: String,
        )
    }

    companion object {
        /**
         * Shared by every AudioAdapter instance; each bind overwrites it with this adapter's
         * btnlistener, so it holds whichever adapter bound a row last.
         */
        var mClickListener: BtnClickListener? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        // below line is to inflate our layout.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.activity_main2, parent, false)

        // at last we are returning our view holder
        // class with our view.
        return MyViewHolder(view)
    }

    // Views are looked up once per holder; the nullable ones are force-unwrapped on bind, so the
    // row layout must contain every one of these ids.
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val btnPlay: ImageView = itemView.findViewById(R.id.btnPlay)
        val pausebtn: ImageView = itemView.findViewById(R.id.btnPause)
        var songName : TextView? = itemView.findViewById(R.id.txtSname)
        var songTime : TextView? = itemView.findViewById(R.id.txtSongTime)
        var songPrgs : SeekBar? = itemView.findViewById(R.id.sBar)
        var rl_checked : RelativeLayout? = itemView.findViewById(R.id.rl_checked)
        var rlLay1 : RelativeLayout? = itemView.findViewById(R.id.rlLay1)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        mClickListener = btnlistener

        // Name and duration both come from the model's file, so fileFromPath must be non-null or
        // binding throws; the duration is read synchronously on each bind.
        holder.songName!!.setText(getAudioFromPath[position].fileFromPath!!.name)
        holder.songTime!!.setText(getTimeFromUri(getAudioFromPath[position].fileFromPath!!.absolutePath))



        // Both branches set the colour, so a recycled row never keeps a highlight left over from
        // an earlier item.
        if (getAudioFromPath[position].isToSelect) {
            holder.rl_checked!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
            holder.rlLay1!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
        } else {
            holder.rl_checked!!.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.rlLay1!!.setBackgroundColor(Color.parseColor("#ffffff"))

        }

        holder.itemView.setOnClickListener {
            // Outside selection mode a tap opens the file; inside it, the tap toggles selection
            // instead.
            if (Constants.isAudioSelected) {

                if(getAudioFromPath[position].isToSelect){
                    holder.rl_checked!!.setBackgroundColor(Color.parseColor("#ffffff"))
                    holder.rlLay1!!.setBackgroundColor(Color.parseColor("#ffffff"))
                }else{
                    holder.rl_checked!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
                    holder.rlLay1!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
                }

                selectUnSelectData(position)
                cellClickListener.onCellClickListener(true)
                // notifyItemChanged rebinds this row, which repaints it from the toggled flag.
                notifyItemChanged(position)
            }else{

                // The authority is the package name plus ".provider", so a FileProvider with that
                // authority covering this file is required, or getUriForFile throws
                // IllegalArgumentException.
                val imageURI = FileProvider.getUriForFile(context, context.packageName + ".provider", getAudioFromPath[position].fileFromPath!!)

                val intent = Intent()

                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(imageURI, "audio/*")
                // The grant flags let the chosen player open the content URI, which it could not
                // read otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                context.startActivity(intent)
            }
        }



        // A long press enters selection mode and toggles this row; returning true consumes the
        // press, so the plain click handler does not also run.
        holder.itemView.setOnLongClickListener {
            if(getAudioFromPath[position].isToSelect){

                holder.rl_checked!!.setBackgroundColor(Color.parseColor("#ffffff"))
                holder.rlLay1!!.setBackgroundColor(Color.parseColor("#ffffff"))
            }else{
                holder.rl_checked!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
                holder.rlLay1!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
            }
            Constants.isAudioSelected = true
            selectUnSelectData(position)
            notifyItemChanged(position)

            cellClickListener.onCellClickListener(true)
            true
        }

    }



    override fun getItemCount(): Int {
        return getAudioFromPath.size
    }

    private fun getImage(id: String?): Bitmap? {
        return ThumbnailUtils.createVideoThumbnail(id, MediaStore.Video.Thumbnails.MINI_KIND)
    }

    // Flips the flag in place; callers must notify the adapter for the row to repaint.
    fun selectUnSelectData(position: Int) {
        getAudioFromPath[position].isToSelect = !getAudioFromPath[position].isToSelect
    }

    // Returns the duration as hh:mm:ss, or an empty string when the metadata can't be read.
    fun getTimeFromUri(path: String): String {
        var time = ""
        try {
            val uri: Uri = Uri.parse(path)
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(context, uri)
            val durationStr: String? = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing duration makes !! throw, and the catch turns that into an empty result.
            val millSecond = durationStr!!.toLong()

            // Minutes and seconds subtract the whole hours and minutes already counted: 3725000 ms
            // gives 1 h, 62 - 60 = 2 min, 3725 - 3720 = 5 s, so "01:02:05".
            time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millSecond),
                TimeUnit.MILLISECONDS.toMinutes(millSecond) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSecond)),
                TimeUnit.MILLISECONDS.toSeconds(millSecond) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSecond))
            )

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            time = ""
        }
        return time
    }
}
