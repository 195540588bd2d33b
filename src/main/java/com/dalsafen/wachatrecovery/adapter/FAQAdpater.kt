/*
 * Backs an ExpandableListView of FAQ entries. Group rows show the strings in parentItems, and each
 * expanded group shows its own strings from childItems, parsed as HTML. setInflater must be called
 * before the list requests any view, because both view methods inflate through the stored inflater
 * with !!.
 */
package com.dalsafen.wachatrecovery.adapter

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.dalsafen.wachatrecovery.R
import java.util.ArrayList

/**
 * childItems must hold one ArrayList<String> per entry of parentItems, in the same order; anything
 * else fails the casts below.
 */
class FAQAdpater(
    private val parentItems: ArrayList<String>, private val childItems: ArrayList<Any>
    , var context: Context
) : BaseExpandableListAdapter() {

    private var child: ArrayList<String>? = null
    private var inflater: LayoutInflater? = null
    private var activity: Activity? = null

    /**
     * This must run before the list first draws, or the inflater!! in the view methods throws.
     */
    fun setInflater(inflater: LayoutInflater?, activity: Activity?) {
        this.inflater = inflater
        this.activity = activity

    }

    override fun getGroupCount(): Int {
        return parentItems.size
    }

    /**
     * The count is the size of the list stored at that group's index.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return (childItems[groupPosition] as ArrayList<*>).size

    }

    override fun getGroup(groupPosition: Int): Any {
        return null!!
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return null!!
    }

    /**
     * Every id is 0, and hasStableIds returns false, so the list is told the ids carry no
     * identity.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return 0
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A recycled view is reused; otherwise a new one is inflated without a parent.
        var groupView = convertView
        if (convertView == null) {
            groupView = inflater!!.inflate(R.layout.faq_group_item, null)
        }
        val tv = groupView!!.findViewById<TextView>(R.id.title)
        tv.text = parentItems[groupPosition]

        return groupView
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {

        // The child field is overwritten on each call and holds the list of the group drawn last.
        this.child = childItems[groupPosition] as ArrayList<String>


        var childView = convertView
        if (convertView == null) {
            childView = inflater!!.inflate(R.layout.faq_child_item, null)
        }
        // The string is parsed as HTML, so markup in an answer is shown styled rather than as raw
        // tags.
        childView!!.findViewById<TextView>(R.id.text).setText(
            Html.fromHtml(
                child!![childPosition]
            )
        )

        return childView
    }

    /**
     * Answer rows cannot be selected, so a tap on one is not treated as a selection.
     */
    override fun isChildSelectable(arg0: Int, arg1: Int): Boolean {
        return false
    }

    override fun hasStableIds(): Boolean {
        return false
    }
}
