/*
 * A text view that reveals its text one more character per tick on the main looper. animateText
 * resets the state and schedules characterAdder, which shows the first index characters and
 * reposts itself until the whole text is shown.
 */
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

    private var typed: CharSequence = ""
    private var index = 0
    private var delay = 150L
    private val typingHandler = Handler(Looper.getMainLooper())

    private val characterAdder = object : Runnable {
        override fun run() {
            // For "ab" the ticks show "", "a", "ab" and then stop, because index 3 exceeds length
            // 2, so a text of n characters takes n + 1 ticks.
            setText(typed.subSequence(0, index++))
            if (index <= typed.length) typingHandler.postDelayed(this, delay)
        }
    }

    fun animateText(text: CharSequence) {
        typed = text
        index = 0
        setText("")
        // Dropping any pending tick first keeps a restart from running two chains at once.
        typingHandler.removeCallbacks(characterAdder)
        typingHandler.postDelayed(characterAdder, delay)
    }

    fun setCharacterDelay(millis: Long) {
        delay = millis
    }
}
