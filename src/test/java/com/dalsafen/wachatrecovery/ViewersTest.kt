/*
 * Robolectric tests of the image viewer, the video player and saving a status. Each test either
 * starts an activity with a file path in its intent extras or binds a StatusDemoAdapter by hand.
 * It then checks the dialog text, the state of the VideoView shadow or the length of the copied
 * file.
 */
package com.dalsafen.wachatrecovery

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.adapter.StatusDemoAdapter
import com.dalsafen.wachatrecovery.model.Status
import com.dalsafen.wachatrecovery.ui.FullImageActivity
import com.dalsafen.wachatrecovery.ui.VideoPlayActivity
import com.dalsafen.wachatrecovery.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ViewersTest {

    @Before
    fun setUp() = resetAppState()

    @Test
    fun fullImageShowsItsDetails() {
        // mediaFile writes 64 bytes, which are then replaced with 3000, so the size is expected as
        // "2 KB": 3000 / 1024 = 2.93, shown in whole kilobytes rounded down.
        val image = mediaFile(backup("WhatsApp Images"), "IMG-20260101-WA0001.jpg")
        image.writeBytes(ByteArray(3000))
        val intent = Intent(app, FullImageActivity::class.java).putExtra("imageUri", image.absolutePath)
        val activity = Robolectric.buildActivity(FullImageActivity::class.java, intent).setup().get()
        activity.findViewById<android.view.View>(R.id.imgDetail).performClick()
        // Tapping the detail button opens a dialog, and the latest dialog is that popup.
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("IMG-20260101-WA0001.jpg", popup.findViewById<TextView>(R.id.filename_txtView).text.toString())
        assertEquals("2 KB", popup.findViewById<TextView>(R.id.filesize_txtView).text.toString())
        assertEquals(image.absolutePath, popup.findViewById<TextView>(R.id.filepath_txtView).text.toString())
    }

    @Test
    fun videoPlayerPlaysTheGivenUri() {
        val video = mediaFile(backup("WhatsApp Video"), "VID.mp4")
        val intent = Intent(app, VideoPlayActivity::class.java).putExtra("uri", video.absolutePath)
        val activity = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
        val player = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        // Either form is accepted, since the player may have been given a path or a URI string.
        assertEquals(video.absolutePath, player.videoPath ?: player.videoURIString)
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, player.currentVideoState)
    }

    @Test
    fun savingAStatusCopiesItIntoTheAppFolder() {
        val status = mediaFile(File(whatsAppMedia(), ".Statuses"), "status.jpg")
        // resetAppState leaves APP_DIR null, so the save target is set here to a folder under the
        // app's external files.
        Common.APP_DIR = app.getExternalFilesDir("StatusDownloader")!!.path
        // A themed context lets the app's theme attributes resolve. The container is put inside a
        // FrameLayout, and the RecyclerView with its layout manager serves as the parent for
        // onCreateViewHolder.
        val themed = android.view.ContextThemeWrapper(app, R.style.AppTheme)
        val container = RelativeLayout(themed).also { android.widget.FrameLayout(themed).addView(it) }
        val list = RecyclerView(themed).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(themed) }
        val adapter = StatusDemoAdapter(listOf(Status(status, status.name, status.path, false)), container)
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 0)
        holder.save.performClick()
        // 64 bytes is the size mediaFile gave the source, so a full copy is expected.
        assertEquals(64L, File(Common.APP_DIR, "status.jpg").length())
    }
}
