/*
 * Robolectric tests of the launch route. On a first run, SplashActivity opens IntroActivity and
 * marks the intent with comeFrom "splash"; once Session records that the first run is over, it
 * opens HomeActivity instead. That later route also starts the notification and status services,
 * and the home screen it reaches shows eight named tabs.
 */
package com.dalsafen.wachatrecovery

import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.service.WAStatusFetchService
import com.dalsafen.wachatrecovery.ui.HomeActivity
import com.dalsafen.wachatrecovery.ui.IntroActivity
import com.dalsafen.wachatrecovery.ui.SplashActivity
import com.dalsafen.wachatrecovery.utils.Session
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * Advances the main looper three seconds so the splash's delayed work runs, checks that the
     * typewriter text has reached the full app name, and returns the intent the splash started.
     */
    private fun splashOpens(): android.content.Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.app_name), splash.findViewById<android.widget.TextView>(R.id.typewriter).text.toString())
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunOpensIntroThenLaterRunsOpenHomeWithEightTabs() {
        val first = splashOpens()
        assertEquals(IntroActivity::class.java.name, first.component!!.className)
        assertEquals("splash", first.getStringExtra("comeFrom"))

        // Clearing the first-run flag switches the splash's route from the intro to home.
        Session(app).setIsFirstTimeRun(false)
        val later = splashOpens()
        assertEquals(HomeActivity::class.java.name, later.component!!.className)
        // generateSequence stops at the first null, so this drains every recorded service start,
        // and the checks hold whatever their order.
        val started = generateSequence { shadowOf(app as android.app.Application).nextStartedService }.map { it.component!!.className }.toList()
        assertEquals(true, started.contains(NotificationService::class.java.name))
        assertEquals(true, started.contains(WAStatusFetchService::class.java.name))

        // Built with the splash's own intent, so home receives the same extras.
        val home = Robolectric.buildActivity(HomeActivity::class.java, later).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Chats", "Images", "Video", "Audio", "Status", "Documents", "Voice", "Favourites"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
