package com.dalsafen.wachatrecovery.utils

import android.view.MotionEvent
import android.view.View

/**
 * Lets every touch through to the list.
 */
class RecyclerViewTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
