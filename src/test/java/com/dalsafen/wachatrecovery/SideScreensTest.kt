/*
 * Robolectric tests that drive the side screens, the two main list screens and the screen-state
 * receiver, each after resetAppState has cleared the singletons. A test lays out files under
 * external storage with mediaFile and whatsAppMedia, or grants the stub documents tree, then
 * builds an activity with setup(). It then checks what the activity shows or starts: view text,
 * adapter counts, toasts, log lines, copied files, or the intents and services the shadows record.
 */
package com.dalsafen.wachatrecovery

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.receiver.ScreenReceiver
import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.ui.AccessDataActivity
import com.dalsafen.wachatrecovery.ui.DataAccessFromWhatsappFolder
import com.dalsafen.wachatrecovery.ui.FolderPermissionActivity
import com.dalsafen.wachatrecovery.ui.ImagesActivity
import com.dalsafen.wachatrecovery.ui.ShowViewTransparent
import com.dalsafen.wachatrecovery.ui.VideosActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SideScreensTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * Cast because shadowOf needs an Application to return the shadow that records started
     * services, while app is typed as a plain Context.
     */
    private val application get() = app as android.app.Application

    @Test
    fun folderPermissionAsksStorageTakesTheTreeAndOpensTheImport() {
        // The video folder exists before the screen opens; once the tree is picked, the test
        // expects a matching WhatsApp Video folder under the app's own media files directory.
        whatsAppMedia().resolve("WhatsApp Video").mkdirs()
        // Registers the stub documents provider and takes read permission on WHATSAPP_TREE, as if
        // the folder had already been chosen.
        grantWhatsAppTree()
        addPrimaryVolume()
        val screen = Robolectric.buildActivity(FolderPermissionActivity::class.java).setup().get()
        // Setup has already asked for storage access; the last request holds its code and
        // permissions, and the grant below answers every one with PERMISSION_GRANTED.
        val asked = shadowOf(screen).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(app.getString(R.string.storage_permission_accept), ShadowToast.getTextOfLatestToast())

        screen.findViewById<Button>(R.id.bt_take_per).performClick()
        // The button starts the tree picker for a result; receiveResult then hands back RESULT_OK
        // with WHATSAPP_TREE, as the system picker would after a choice.
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.parse(WHATSAPP_TREE)))
        assertEquals(WHATSAPP_TREE, screen.findViewById<TextView>(R.id.tv_path).text.toString())
        assertTrue(backup("WhatsApp Video").isDirectory)
        screen.findViewById<TextView>(R.id.tv_path).performClick()
        assertEquals(DataAccessFromWhatsappFolder::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun imagesAndVideosScreensListWhatsAppFiles() {
        // Two images of different types and one video: the images list must hold both the .jpg and
        // the .png (2), and the videos list must hold 1.
        mediaFile(whatsAppMedia().resolve("WhatsApp Images"), "a.jpg")
        mediaFile(whatsAppMedia().resolve("WhatsApp Images"), "b.png")
        mediaFile(whatsAppMedia().resolve("WhatsApp Video"), "c.mp4")
        val images = Robolectric.buildActivity(ImagesActivity::class.java).setup().get()
        assertEquals(2, images.findViewById<RecyclerView>(R.id.rcyImages).adapter!!.itemCount)
        val videos = Robolectric.buildActivity(VideosActivity::class.java).setup().get()
        assertEquals(1, videos.findViewById<RecyclerView>(R.id.rcyVideos).adapter!!.itemCount)
    }

    @Test
    fun accessDataCopiesNewerImages() {
        mediaFile(whatsAppMedia().resolve("WhatsApp Images"), "a.jpg")
        val screen = Robolectric.buildActivity(AccessDataActivity::class.java).setup().get()
        val button = screen.findViewById<Button>(R.id.bt_duplicate)
        // Two clicks on one image: afterwards the copy must still be the 64 bytes that mediaFile
        // wrote.
        button.performClick()
        button.performClick()
        val copied = File(android.os.Environment.getExternalStorageDirectory(), "Android/media/com.whatsappaccess/WhatsAppAccess Images/a.jpg")
        assertEquals(64L, copied.length())
    }

    @Test
    fun mainScreensListStatusesAndDocuments() {
        // The statuses folder holds a .jpg and an .mp4, but MainActivity's status list must hold
        // only the image's absolute path.
        val status = mediaFile(whatsAppMedia().resolve(".Statuses"), "s.jpg")
        mediaFile(whatsAppMedia().resolve(".Statuses"), "v.mp4")
        assertEquals(listOf(status.absolutePath), Robolectric.buildActivity(MainActivity::class.java).setup().get().status)

        mediaFile(whatsAppMedia().resolve("WhatsApp Documents"), "d.pdf")
        grantWhatsAppTree()
        // Clears earlier log lines, so the checks below see only what MainActivity2 logs during
        // setup.
        ShadowLog.clear()
        Robolectric.buildActivity(MainActivity2::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("select_content") })
        assertTrue(ShadowLog.getLogsForTag("Files").any { it.msg.contains("Path:") })
    }

    @Test
    fun transparentOverlayClosesOnTap() {
        val overlay = Robolectric.buildActivity(ShowViewTransparent::class.java).setup().get()
        overlay.findViewById<android.view.View>(R.id.layout).performClick()
        assertTrue(overlay.isFinishing)
    }

    @Test
    fun screenReceiverStartsTheListener() {
        val receiver = ScreenReceiver()
        receiver.onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertNull("no access, no start", shadowOf(application).nextStartedService)
        // Putting the listener's component into enabled_notification_listeners marks notification
        // access as granted.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "com.dalsafen.wachatrecovery/com.dalsafen.wachatrecovery.service.NotificationService")
        // nextStartedService takes one recorded start off the queue, so each broadcast (screen on,
        // boot completed and power connected) must start NotificationService on its own.
        receiver.onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertEquals(NotificationService::class.java.name, shadowOf(application).nextStartedService.component!!.className)
        receiver.onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(NotificationService::class.java.name, shadowOf(application).nextStartedService.component!!.className)
        receiver.onReceive(app, Intent(Intent.ACTION_POWER_CONNECTED))
        assertEquals(NotificationService::class.java.name, shadowOf(application).nextStartedService.component!!.className)
    }
}
