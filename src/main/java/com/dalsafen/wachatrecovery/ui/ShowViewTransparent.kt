/*
 * Shows a layout that closes the activity when its root view is tapped, and sends the task to the
 * back on a Home key event.
 */
package com.dalsafen.wachatrecovery.ui

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.dalsafen.wachatrecovery.R

class ShowViewTransparent : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_view_transparent)
        findViewById<View>(R.id.layout).setOnClickListener { finish() }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Home is consumed here, while every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
