/*
 * Robolectric tests of the first-run flow and the secondary screens: the intro pager, the
 * permission screen with its three rows, the first import, the home drawer, and the settings, FAQ
 * and about screens. Permission grants, the folder picker result and notification listener access
 * are faked through Robolectric shadows and secure settings. Each test checks the activity or
 * service that gets started next. FirstImportCopyTest runs the first-import copy service against a
 * fake primary storage path.
 */
package com.dalsafen.wachatrecovery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager2.widget.ViewPager2
import com.dalsafen.wachatrecovery.service.MediaCopyService
import com.dalsafen.wachatrecovery.service.WAStatusFetchService
import com.dalsafen.wachatrecovery.ui.AboutActivity
import com.dalsafen.wachatrecovery.ui.DataAccessFromWhatsappFolder
import com.dalsafen.wachatrecovery.ui.FAQActivity
import com.dalsafen.wachatrecovery.ui.HomeActivity
import com.dalsafen.wachatrecovery.ui.IntroActivity
import com.dalsafen.wachatrecovery.ui.PermissionActivity
import com.dalsafen.wachatrecovery.ui.SettingActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * comeFrom tells the intro where it was opened from, which decides what its last button does.
     */
    private fun intro(comeFrom: String): IntroActivity =
        Robolectric.buildActivity(IntroActivity::class.java, Intent(app, IntroActivity::class.java).putExtra("comeFrom", comeFrom)).setup().get()

    @Test
    fun introPagesThroughToPermissionsOrBackHome() {
        val fromSplash = intro("splash")
        val button = fromSplash.findViewById<Button>(R.id.buttonOnBoardingAction)
        // Four pages, one indicator each.
        assertEquals(4, fromSplash.findViewById<LinearLayout>(R.id.layoutOnboardingIndicators).childCount)
        assertEquals("Continue", button.text.toString())
        // Three taps move from page 0 to the last page, 3, where the button label changes.
        repeat(3) { button.performClick() }
        assertEquals(3, fromSplash.findViewById<ViewPager2>(R.id.onboardingViewPager).currentItem)
        assertEquals("Get Started", button.text.toString())
        // From the splash, the last tap opens the permission screen and ends the intro.
        button.performClick()
        assertEquals(PermissionActivity::class.java.name, shadowOf(fromSplash).nextStartedActivity.component!!.className)
        assertTrue(fromSplash.isFinishing)

        val fromHome = intro("home")
        // From home, the fourth tap, on the last page, only finishes the intro.
        repeat(4) { fromHome.findViewById<Button>(R.id.buttonOnBoardingAction).performClick() }
        assertEquals(null, shadowOf(fromHome).nextStartedActivity)
        assertTrue(fromHome.isFinishing)
    }

    @Test
    fun permissionRowsLeadToTheFirstImport() {
        whatsAppMedia().resolve("WhatsApp Images").mkdirs()
        whatsAppMedia().resolve(".Statuses").mkdirs()
        grantWhatsAppTree()
        addPrimaryVolume()
        val controller = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        val screen = controller.get()

        // The grant is made in the shadow and the callback with request code 1 is delivered by
        // hand, as no system dialog runs here.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        screen.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(app.getString(R.string.st_allowed), screen.findViewById<TextView>(R.id.txtAllowStorage).text.toString())

        screen.findViewById<TextView>(R.id.txtAllowMedia).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // Returning the WhatsApp tree URI marks the media row allowed, creates the image and
        // status backup folders and stores the current date.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(WHATSAPP_TREE)))
        assertEquals(app.getString(R.string.st_allowed), screen.findViewById<TextView>(R.id.txtAllowMedia).text.toString())
        assertTrue(backup("WhatsApp Images").isDirectory)
        assertTrue(backup("Statuses").isDirectory)
        assertTrue(Session(app).getcurrentDate().isNotEmpty())

        screen.findViewById<TextView>(R.id.txtAllowNotiAccess).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).nextStartedActivityForResult.intent.action)
        // The listener is enabled by naming its component in the enabled_notification_listeners
        // secure setting.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "com.dalsafen.wachatrecovery/com.dalsafen.wachatrecovery.service.NotificationService")
        // Resuming re-checks access. With all three rows allowed, it opens the first import and
        // clears the first-run flag.
        controller.pause().resume()
        assertEquals(DataAccessFromWhatsappFolder::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(Session(app).getISfirsttimeRun())
    }

    @Test
    fun cancelledFolderPickerDoesNotFinishSetup() {
        addPrimaryVolume()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "com.dalsafen.wachatrecovery/com.dalsafen.wachatrecovery.service.NotificationService")
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        val controller = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        val screen = controller.get()
        screen.findViewById<TextView>(R.id.txtAllowMedia).performClick()
        // The picker is cancelled with no data, while the other two permissions are already
        // granted.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        controller.pause().resume()
        // generateSequence empties the queue of started activities, stopping when it returns null.
        val started = generateSequence { shadowOf(screen).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(DataAccessFromWhatsappFolder::class.java.name in started)
    }

    @Test
    fun firstImportStartsTheCopiesAndOpensHome() {
        val screen = Robolectric.buildActivity(DataAccessFromWhatsappFolder::class.java).setup().get()
        // Opening the screen must start both copy services.
        val services = generateSequence { shadowOf(app as android.app.Application).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(services.containsAll(listOf(WAStatusFetchService::class.java.name, MediaCopyService::class.java.name)))
        var opened: Intent? = null
        // This import gets a longer wait limit than the default.
        waitUntil(15) { opened = shadowOf(screen).nextStartedActivity; opened != null }
        assertEquals(HomeActivity::class.java.name, opened!!.component!!.className)
        // The bar is full, at 100, by the time home opens.
        assertEquals(100, screen.findViewById<android.widget.ProgressBar>(R.id.p_Bar).progress)
    }

    @Test
    fun drawerReachesTheOtherScreens() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Clicks one drawer position and returns the next started activity, or null when none was
        // started.
        fun open(position: Int): Intent? { home.onItemClick(position); return shadowOf(home).nextStartedActivity }
        assertEquals(SettingActivity::class.java.name, open(0)!!.component!!.className)
        assertEquals(AboutActivity::class.java.name, open(1)!!.component!!.className)
        val howTo = open(3)!!
        assertEquals(IntroActivity::class.java.name, howTo.component!!.className)
        assertEquals("home", howTo.getStringExtra("comeFrom"))
        // Position 4 starts a chooser around an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, open(4)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Position 5 starts no activity here.
        assertEquals(null, open(5))
        // Position 6 opens Constants.privacy_policy as the intent's data.
        assertEquals(Uri.parse(Constants.privacy_policy), open(6)!!.data)
    }

    @Test
    fun shownChatsTabIsRefreshedOnPageChange() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        drain()
        val service = Robolectric.buildService(com.dalsafen.wachatrecovery.service.NotificationService::class.java).create().get()
        // The message arrives after home is already shown.
        service.onNotificationPosted(whatsAppMessage("Ann", "hello"))
        drain()
        val pager = home.findViewById<ViewPager2>(R.id.viewPager)
        // Going to page 1 and back to page 0 fires page selection, which refreshes the chats tab.
        pager.setCurrentItem(1, false)
        pager.setCurrentItem(0, false)
        drain()
        val list = home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun settingsStoreTogglesAndErase() {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The click turns the video switch off and saves the setting; a fresh settings screen
        // reads it back unchecked.
        screen.findViewById<SwitchCompat>(R.id.switchVideo).performClick()
        assertFalse(Session(app).getVideoSettingToggle())
        assertFalse(Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<SwitchCompat>(R.id.switchVideo).isChecked)

        val service = Robolectric.buildService(com.dalsafen.wachatrecovery.service.NotificationService::class.java).create().get()
        service.onNotificationPosted(whatsAppMessage("Ann", "hello"))
        drain()
        val image = mediaFile(backup("WhatsApp Images"), "IMG-1.jpg")
        // A favourite is added by hand so the erase can be seen clearing it.
        DataController.getInstance()!!.favouriteDataControllerList.add(com.dalsafen.wachatrecovery.model.ImageModel(image, image.name, image.path, false, true))
        screen.findViewById<android.view.View>(R.id.rlEarseAllData).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The checkbox is ticked before yes. The erase then removes the chats, the messages of id
        // 1, the backed-up image and the favourites, and sets clearAllChat.
        dialog.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        dialog.findViewById<TextView>(R.id.txtYes).performClick()
        assertTrue(dao().loadAllPersons().isEmpty())
        assertEquals(0, dao().getRowCount(1))
        assertFalse(image.exists())
        assertTrue(DataController.getInstance()!!.favouriteDataControllerList.isEmpty())
        assertTrue(Constants.clearAllChat)

        val video = mediaFile(backup("WhatsApp Video"), "VID-1.mp4")
        // Erasing media on its own removes the backed-up video.
        screen.findViewById<android.view.View>(R.id.rlEarseAllMedia).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtYes).performClick()
        assertFalse(video.exists())

        screen.findViewById<android.view.View>(R.id.rlFaqData).performClick()
        assertEquals(FAQActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun faqExpandsAnswersAndAboutShowsVersionAndYear() {
        val faq = Robolectric.buildActivity(FAQActivity::class.java).setup().get()
        val list = faq.findViewById<ExpandableListView>(R.id.expand_list)
        // Five questions; child 0 of group 1, the second question, holds answer_2.
        assertEquals(5, list.expandableListAdapter.groupCount)
        val answer = list.expandableListAdapter.getChildView(1, 0, true, null, list).findViewById<TextView>(R.id.text)
        assertEquals(app.getString(R.string.answer_2), answer.text.toString())

        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(" : 1.0", about.findViewById<TextView>(R.id.app_version).text.toString())
        assertTrue(about.findViewById<TextView>(R.id.copyright).text.toString().endsWith(Calendar.getInstance().get(Calendar.YEAR).toString()))
        // The link row opens a web page as the intent's data.
        about.findViewById<TextView>(R.id.url).performClick()
        assertEquals(Uri.parse("https://www.dalsafen.com/"), shadowOf(about).nextStartedActivity.data)
    }
}

/**
 * Runs with external storage moved to the primary path, which setUp sets and tearDown removes
 * again.
 */
@RunWith(RobolectricTestRunner::class)
class FirstImportCopyTest {

    // MediaCopyService builds document URIs from paths under the device's primary storage.
    private val primary = File("/storage/emulated/0")

    @Before
    fun setUp() {
        resetAppState()
        // Points external storage at the primary path so that paths built from it fall under the
        // device's primary storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(primary.toPath())
    }

    @org.junit.After
    fun tearDown() {
        // Removes the tree made under the primary path after each test.
        primary.deleteRecursively()
        primary.parentFile!!.delete() // and the parents it made, when nothing else is in them
        primary.parentFile!!.parentFile!!.delete()
    }

    @Test
    fun firstImportCopiesNewerFilesAndVoiceNotesIntoTheirFolders() {
        mediaFile(File(whatsAppMedia(), "WhatsApp Images"), "IMG-new.jpg")
        mediaFile(File(whatsAppMedia(), "WhatsApp Voice Notes/202650"), "PTT-new.opus")
        grantWhatsAppTree()
        com.dalsafen.wachatrecovery.utils.Utils.createFolders("", app)
        // hh is the 12-hour hour. A start date one day back makes the files just created newer
        // than it.
        val yesterday = java.text.SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(java.util.Date(System.currentTimeMillis() - 86_400_000L))
        Session(app).setcurrentDate(yesterday)
        // Starts the copy, which is expected to take files newer than the stored date.
        Robolectric.buildService(MediaCopyService::class.java).create().startCommand(0, 1)
        waitUntil { File(backup("WhatsApp Voice Notes"), "PTT-new.opus").exists() && File(backup("WhatsApp Images"), "IMG-new.jpg").exists() }
        // Both copies keep the full 64 bytes.
        assertEquals(64L, File(backup("WhatsApp Voice Notes"), "PTT-new.opus").length())
        assertEquals(64L, File(backup("WhatsApp Images"), "IMG-new.jpg").length())
        // The voice note is copied flat, so its dated subfolder must not appear in the backup
        // root.
        assertFalse(File(backup(""), "202650").exists())
    }
}
