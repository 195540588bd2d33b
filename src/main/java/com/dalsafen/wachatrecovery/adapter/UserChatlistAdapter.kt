/*
 * Binds a list of MessageDetailModel chat messages to rows that show the text, a formatted time
 * and a decoded profile picture, and lets the user mark rows for deletion. A long press sets the
 * shared Constants.isChatSelectedForDelete flag and toggles that row. Plain taps toggle rows only
 * while that flag is true. Each toggle flips the model's isToDelete in the list the caller passed
 * in, tells the CellClickListener with true, and calls notifyDataSetChanged, so every row is
 * repainted from its flag on the next bind.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.Interfaces.CellClickListener
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.database.MessageDetailModel
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils

class UserChatlistAdapter : RecyclerView.Adapter<UserChatlistAdapter.MyViewHolder> {
    val cellClickListener: CellClickListener
    val user_name: String?
    private val context: Context
    val chatModel: List<MessageDetailModel>

    /**
     * The views are nullable because findViewById gives null for an id missing from the layout.
     * The !! uses in onBindViewHolder then throw into its catch.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtMesage: TextView? = null
        var txtDisplayTime: TextView? = null
        var imageView: ImageView? = null
        var llFullCell: LinearLayout? = null
        var llLayUserChat: LinearLayout? = null

        init {
            try {
                txtMesage = itemView.findViewById(R.id.txtUserMessage)
                imageView = itemView.findViewById(R.id.imgProfile)
                txtDisplayTime = itemView.findViewById(R.id.txtTime)
                llFullCell = itemView.findViewById(R.id.llFullCell)
                llLayUserChat = itemView.findViewById(R.id.llLayUserChat)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    constructor(
        context: Context,
        chatModel: List<MessageDetailModel>,
        user_name: String?,
        cellClickListener: CellClickListener
    ) {
        this.chatModel = chatModel
        this.context = context
        this.user_name = user_name
        this.cellClickListener = cellClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        Log.e("parent_view", parent.toString())
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_user_chat_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The whole bind runs in one try. A null isToDelete throws at its !!.
        // Because that happens before the listeners are attached, the row then gets no click
        // handlers.
        try {
            holder.txtMesage!!.text = chatModel[position].userMaggesa
            Log.e("msgDisplayTime", chatModel[position].msgDisplayTime.toString())
            // The time shown comes from the time field through Utils.convertUserMsgTimeFormat;
            // msgDisplayTime is only logged.
            holder.txtDisplayTime!!.text = Utils.convertUserMsgTimeFormat(chatModel[position].time)
            // A missing or undecodable picture leaves the row without one; the rest still binds.
            try {
                holder.imageView!!.setImageBitmap(Utils.stringToBitmap(chatModel[position].profileImage!!))
            } catch (e: Exception) {
                holder.imageView!!.setImageBitmap(null)
            }
            // isToDelete must be non-null. Selected rows get the #DAFFF4 highlight on both
            // layouts. Unselected rows get the plain cell and the bubble drawable back.
            if (chatModel[position].isToDelete!!) {
                holder.llFullCell!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
                holder.llLayUserChat!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
            } else {
                holder.llFullCell!!.setBackgroundColor(Color.TRANSPARENT)
                holder.llLayUserChat!!.setBackground(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.receive_msg_layout
                    )
                )
            }
            // The listener captures this bind's position. notifyDataSetChanged rebinds every row
            // and so replaces the listener with a fresh one.
            holder.itemView.setOnClickListener { view: View? ->
                if (Constants.isChatSelectedForDelete) {
                    // The colours set here are only immediate feedback: once selectUnSelectData
                    // flips the flag, the rebind sets both layouts from the new value. For
                    // example, a row with isToDelete true first gets its bubble drawable back,
                    // then flips to false and is rebound with a transparent cell.
                    if (chatModel[position].isToDelete!!) {
                        holder.llLayUserChat!!.setBackground(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.receive_msg_layout
                            )
                        )
                    } else {
                        holder.llFullCell!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
                        holder.llLayUserChat!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
                    }
                    selectUnSelectData(position)
                    cellClickListener.onCellClickListener(true)
                    notifyDataSetChanged()
                }
            }
            holder.itemView.setOnLongClickListener { view: View? ->
                if (chatModel[position].isToDelete!!) {
                    holder.llLayUserChat!!.setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.receive_msg_layout
                        )
                    )
                } else {
                    holder.llFullCell!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
                    holder.llLayUserChat!!.setBackgroundColor(Color.parseColor("#DAFFF4"))
                }
                // A long press works whether or not selection mode is on, and it is what turns the
                // mode on for later taps.
                Constants.isChatSelectedForDelete = true
                selectUnSelectData(position)
                notifyDataSetChanged()
                cellClickListener.onCellClickListener(true)
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // chatModel is a non-null List, so this yields its size, which is 0 for an empty list.
        return if (chatModel == null && chatModel.size <= 0) {
            0
        } else {
            chatModel.size
        }
    }

    /**
     * Flips isToDelete on the shared model in place, so false becomes true. A null flag or an
     * out-of-range position throws inside the try; the error is printed and the list is left
     * unchanged.
     */
    fun selectUnSelectData(position: Int) {
        try {
            val model = chatModel[position]
            model.isToDelete = !model.isToDelete!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
