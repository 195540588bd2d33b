package com.dalsafen.wachatrecovery

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsafen.wachatrecovery.ui.SplashActivity
import com.dalsafen.wachatrecovery.utils.Session
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app as the launcher would, on a first run and on a later run, and prints the screen
 * that the splash opens with its visible texts. README: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        launch("first run")
        Session(RuntimeEnvironment.getApplication()).setIsFirstTimeRun(false)
        launch("later run")
    }

    private fun launch(label: String) {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        println("$label: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    companion object {
        /** The non-empty texts of the shown views, in layout order. */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
