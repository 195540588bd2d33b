/*
 * Feeds a ListView of navigation drawer rows, taking each row's title and icon from two parallel
 * sources by the same position. A ViewHolder stored in each view's tag lets recycled rows skip
 * view lookups. A tap reports the row's position to the OnItemClickListener. Index 2 is handled
 * separately: its row is hidden and its header shows the help-link text.
 */
package com.dalsafen.wachatrecovery.adapter

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dalsafen.wachatrecovery.Interfaces.OnItemClickListener
import com.dalsafen.wachatrecovery.R

/**
 * getCount comes from the titles alone, so every title position is asked for an icon at the same
 * index.
 */
class DrawerItemAdapter(private val context: Context, private val drawerItemTitle: Array<String>, private val drawerItemIcon: TypedArray, private val onItemClickListener: OnItemClickListener) : BaseAdapter() {

    private val manufacturer: String = Build.MANUFACTURER
    private val layoutInflater: LayoutInflater

    init {
        layoutInflater = LayoutInflater.from(context)
    }


    override fun getCount(): Int {
        return drawerItemTitle.size
    }

    override fun getItem(i: Int): String {
        return drawerItemTitle[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var view = convertView
        val holder: ViewHolder
        // The new view is inflated without a parent, and its holder is saved in the tag for reuse.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.drawer_adapter_item, null)
            holder = ViewHolder()
            holder.textView_name = view!!.findViewById<TextView>(R.id.textView_name)
            holder.header = view.findViewById<TextView>(R.id.header)
            holder.icon = view.findViewById<ImageView>(R.id.icon)
            holder.view = view.findViewById<View>(R.id.view)
            holder.rootView = view.findViewById<View>(R.id.rootView)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        holder.textView_name!!.text = drawerItemTitle[position]
        // getResourceId gives -1 when no resource is set at that index; any exception is only
        // printed, so a recycled row keeps its earlier icon.
        try {
            holder.icon!!.setImageResource(drawerItemIcon.getResourceId(position, -1))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The tag is rewritten on every bind, so a click reports the current position even after
        // the view is recycled.
        holder.rootView!!.tag = position
        holder.rootView!!.setOnClickListener { v -> onItemClickListener.onItemClick(v.tag as Int) }

        if (position == 2) {
            holder.rootView!!.visibility = View.GONE
        }
        // At index 2 the header label appears with the help-link text and the divider is hidden;
        // every other index hides the header.
        if (position == 2) {
            if (position == 2) {
                holder.header!!.text = context.resources.getString(R.string.st_help_link)
            }
            holder.view!!.visibility = View.GONE
            holder.header!!.visibility = View.VISIBLE
        } else {
            holder.header!!.visibility = View.GONE
            // A recycled position-2 view gets its row and divider back.
            holder.rootView!!.visibility = View.VISIBLE
            holder.view!!.visibility = View.VISIBLE
        }
        if (position == 2) {
            holder.rootView!!.visibility = View.GONE
        }


        return view!!
    }

    /**
     * Fields start as null and are filled once when the row is inflated.
     */
    inner class ViewHolder {
        var textView_name: TextView? = null
        var txtAds: TextView? = null
        var header: TextView? = null
        var icon: ImageView? = null
        var view: View? = null
        var rootView: View? = null
    }
}
