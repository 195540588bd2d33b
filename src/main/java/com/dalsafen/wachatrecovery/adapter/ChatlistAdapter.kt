/*
 * A RecyclerView adapter that shows the chat list: each row has a user name, the last message, a
 * formatted time, a profile picture decoded from Base64 and a selection checkbox. Selection lives
 * in each ChatModel's isToDelete flag and in the shared Constants.isRowSelected flag. The
 * checkbox, a tap in selection mode and a long press each flip a row's flag through
 * selectUnSelectData, redraw every row with notifyDataSetChanged and report to the listeners. A
 * tap outside selection mode opens UserChatActivity for that chat.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.Interfaces.AllSelectListener
import com.dalsafen.wachatrecovery.Interfaces.CellClickListener
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.database.AppDatabase
import com.dalsafen.wachatrecovery.model.ChatModel
import com.dalsafen.wachatrecovery.ui.UserChatActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils

class ChatlistAdapter(
    private val context: Context,
    var chatModel: ArrayList<ChatModel>,
    val cellClickListener: CellClickListener,
    val allSelectListener: AllSelectListener
) : RecyclerView.Adapter<ChatlistAdapter.MyViewHolder>() {
    var mDb: AppDatabase? = null
    /**
     * Refilled with a copy of chatModel's entries on every bind; in this class only the debug log
     * reads it.
     */
    var arraylist = ArrayList<ChatModel>()

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtUserName: TextView = itemView.findViewById(R.id.txtUserName)
        var txtMesage: TextView = itemView.findViewById(R.id.txtMesage)
        val imageView: ImageView = itemView.findViewById(R.id.imgProfile)
        val txtDisplayTime: TextView = itemView.findViewById(R.id.txtDisplayTime)
        val txtTime: TextView = itemView.findViewById(R.id.txtTime)
        val cardList: RelativeLayout = itemView.findViewById(R.id.cardList)
        val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        val id_FrameLayout_adp: FrameLayout = itemView.findViewById(R.id.id_FrameLayout_adp)
    }

    /**
     * Using the position as the view type gives each row its own type, so RecyclerView never
     * reuses a holder built for one position at another position.
     */
    public override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rowlayout, parent, false)
        // Runs for every holder created, and with one type per position that means once per row.
        mDb = AppDatabase.getInstance(context)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Any exception, such as a null isToDelete, is only printed; the row is left part-bound,
        // and listeners set after the failing line are never attached.
        try {
            if (Constants.isDebug) {
                println("step_load_data_8")
            }

            arraylist.clear()
            arraylist.addAll(chatModel)
            if (Constants.isDebug) {
                Log.e("query_change_3", arraylist.toString())
            }

            holder.txtUserName.text = chatModel[position].chatUser
            holder.txtMesage.text = chatModel[position].userMaggesa

            holder.txtDisplayTime.text =
                Utils.convertTimeWithAMPM(chatModel[position].msgDisplayTime, context)


            // A missing or undecodable picture leaves the row without one; the rest still binds.
            try {
                holder.imageView.setImageBitmap(stringToBitmap(chatModel[position].profileImage!!))
            } catch (e: Exception) {
                holder.imageView.setImageBitmap(null)
            }
            // isToDelete must not be null here, or the outer catch ends the bind before any
            // listener is set.
            holder.checkbox.isChecked = chatModel[position].isToDelete!!

            if (!holder.checkbox.isChecked) {
                holder.cardList.setBackgroundColor(Color.parseColor("#ffffff"))
            } else {
                holder.cardList.setBackgroundColor(Color.parseColor("#DAFFF4"))
            }

            // By the time this runs the checkbox has already toggled itself, so the colour follows
            // the new checked state, and the model flag is then flipped to match.
            holder.checkbox.setOnClickListener {

                if (!holder.checkbox.isChecked) {
                    holder.cardList.setBackgroundColor(Color.parseColor("#ffffff"))
                } else {
                    Constants.isRowSelected = true
                    holder.cardList.setBackgroundColor(Color.parseColor("#DAFFF4"))
                }
                selectUnSelectData(position)

                // This is read after the flip, so it is the opposite of the new state: checking a
                // box sets isToDelete to true and sends false to IsAllSelect.
                var isSelect = !chatModel[position].isToDelete!!
                allSelectListener.IsAllSelect(isSelect);
                cellClickListener.onCellClickListener(true)
                // Rebinding every row repaints all colours and checkboxes from the model flags,
                // and each row's listeners capture its position again.
                notifyDataSetChanged()
            }

            // In selection mode a tap toggles the row, otherwise it opens the chat
            holder.itemView.setOnClickListener {
                // Constants.isRowSelected is shared global state; this adapter only ever sets it
                // to true.
                if (Constants.isRowSelected) {
                    if (chatModel[position].isToDelete!!) {
                        holder.cardList.setBackgroundColor(Color.parseColor("#ffffff"))
                        holder.checkbox.isChecked = false
                    } else {
                        holder.cardList.setBackgroundColor(Color.parseColor("#DAFFF4"))
                        holder.checkbox.isChecked = true
                    }
                    selectUnSelectData(position)
                    cellClickListener.onCellClickListener(true)
                    notifyDataSetChanged()
                } else {
                    val intent =
                        Intent(context, UserChatActivity::class.java)
                    intent.putExtra("user_name", chatModel.get(position).chatUser)
                    intent.putExtra("user_id", chatModel.get(position).id)
                    context.startActivity(intent)
                }
            }

            // A long press enters selection mode and toggles the row; returning true consumes the
            // press, so no ordinary click follows it.
            holder.itemView.setOnLongClickListener {
                if (chatModel[position].isToDelete!!) {
                    holder.cardList.setBackgroundColor(Color.parseColor("#ffffff"))
                    holder.checkbox.isChecked = false
                } else {
                    holder.cardList.setBackgroundColor(Color.parseColor("#DAFFF4"))
                    holder.checkbox.isChecked = true
                }
                Constants.isRowSelected = true
                selectUnSelectData(position)
                notifyDataSetChanged()
                cellClickListener.onCellClickListener(true)
                true
            }

            // Banner ad after every third row, except the first
            if (position % 3 == 0) {
                if (position == 0) {
                    return
                }
                holder.id_FrameLayout_adp.visibility = View.VISIBLE
                Utils.manageBannerAd(holder.id_FrameLayout_adp, context, 0)
            } else {
                holder.id_FrameLayout_adp.visibility = View.GONE
            }

            if (Constants.isDebug) {
                println("step_load_data_9")
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Base64.decode throws on malformed input, and a null from decodeByteArray fails the non-null
     * return; both land in the picture's catch in the bind.
     */
    fun stringToBitmap(image: String): Bitmap {
        val decodedString: ByteArray = Base64.decode(image, Base64.DEFAULT)
        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        return decodedByte
    }

    override fun getItemCount(): Int {
        return chatModel.size
    }

    fun selectUnSelectData(position: Int) {
        // A null flag throws here rather than counting as false.
        chatModel[position].isToDelete = !chatModel[position].isToDelete!!

    }

    /**
     * Swaps the list by reference without calling any notify method, so the rows on screen change
     * only on the next notify call.
     */
    fun changeArrayData(appsList: ArrayList<ChatModel>) {
        chatModel = appsList
    }

}
