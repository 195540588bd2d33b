package com.dalsafen.wachatrecovery.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that types its text one character at a time.
 */
class Typewriter(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var text: CharSequence = ""
    private var index = 0
    private var delay = 150L
    private val handler = Handler(Looper.getMainLooper())

    private val characterAdder = object : Runnable {
        override fun run() {
            setText(text.subSequence(0, index++))
            if (index <= text.length) handler.postDelayed(this, delay)
        }
    }

    fun animateText(text: CharSequence) {
        this.text = text
        index = 0
        setText("")
        handler.removeCallbacks(characterAdder)
        handler.postDelayed(characterAdder, delay)
    }

    fun setCharacterDelay(millis: Long) {
        delay = millis
    }
}
