/*
 * Behaves as a RecyclerView except that every touch event it dispatches first asks its ancestors
 * not to intercept touches, so they cannot take over the gesture.
 */
package com.dalsafen.wachatrecovery.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class NoSwipeRecyclerView : RecyclerView {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    )

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This is sent again on each event because a ViewGroup clears the request when a gesture
        // starts or ends.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
