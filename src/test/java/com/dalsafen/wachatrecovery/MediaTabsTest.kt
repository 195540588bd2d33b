/*
 * Robolectric tests of the home screen's media tabs. Each test opens HomeActivity on one pager
 * page, waits for that page's list to fill from files placed in the backup folders, and lays the
 * list out so rows exist. It then drives taps, long clicks, popup menus and the delete dialog.
 * Checks go through the activities the home screen starts, the shared favourites list and the
 * files left on disk. The pages used are 1 for images, 2 for videos, 4 for statuses, 5 for
 * documents and 7 for favourites.
 */
package com.dalsafen.wachatrecovery

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalsafen.wachatrecovery.ui.FullImageActivity
import com.dalsafen.wachatrecovery.ui.HomeActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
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
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaTabsTest {

    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        // Selection mode and favourites live in static state that outlives a single test, so both
        // are reset before every test.
        resetAppState()
        Constants.isMediaSelected = false
        DataController.getInstance()!!.favouriteDataControllerList.clear()
    }

    private fun open(tab: Int): Fragment {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Without smooth scrolling the page switch is immediate, but the fragment's view still
        // appears later, hence the wait on the "f" plus index tag.
        home.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(tab, false)
        waitUntil { home.supportFragmentManager.findFragmentByTag("f$tab")?.view != null }
        return home.supportFragmentManager.findFragmentByTag("f$tab")!!
    }

    private fun grid(page: Fragment): RecyclerView {
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycleViewFiles)
        // Suits only pages expected to list something, since it waits for at least one item.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // A fixed 1080 by 1920 measure and layout pass creates the child rows that getChildAt
        // reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun confirmDelete() {
        // Needs an item already selected by a long click; the dialog's OK button carries out the
        // delete.
        home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.delete, 0)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtOk).performClick()
    }

    private fun sharedStream(row: View): Intent {
        row.findViewById<View>(R.id.share).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The listener is called directly with the share item, as if the user had chosen it from
        // the popup.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.share))
        // The started activity is a chooser, and the send intent with the file's type and stream
        // sits in its EXTRA_INTENT.
        return shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun imagesTabOpensSharesStarsAndDeletes() {
        mediaFile(backup("WhatsApp Images"), "IMG-20260101-WA0001.jpg")
        // The second file's name carries the later date, and row 0 is expected to be this newer
        // file.
        val newest = mediaFile(backup("WhatsApp Images"), "IMG-20260102-WA0002.jpg")
        val list = grid(open(1))
        assertEquals(2, list.adapter!!.itemCount)

        list.getChildAt(0).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(FullImageActivity::class.java.name, opened.component!!.className)
        assertEquals(newest.absolutePath, opened.getStringExtra("imageUri"))

        val share = sharedStream(list.getChildAt(0))
        assertEquals("image/jpg", share.type)
        assertEquals("com.dalsafen.wachatrecovery.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        // The save button stars the file: it joins the shared favourites list, and a
        // favouriteFiles file appears in the app's files folder.
        list.getChildAt(0).findViewById<View>(R.id.save).performClick()
        assertEquals(listOf(newest.absolutePath), DataController.getInstance()!!.favouriteDataControllerList.map { it.file!!.absolutePath })
        assertTrue(File(app.filesDir, "favouriteFiles").exists())

        // Deleting the older row leaves only the newer file on disk and one row in the list.
        list.getChildAt(1).performLongClick()
        confirmDelete()
        assertEquals(listOf(newest.name), backup("WhatsApp Images").list()!!.toList())
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun gridComesBackWhenFilesReturnAfterDeleteAll() {
        mediaFile(backup("WhatsApp Images"), "IMG-20260101-WA0001.jpg")
        val page = open(1)
        val list = grid(page)
        list.getChildAt(0).performLongClick()
        confirmDelete()
        // With no files left, the list is hidden.
        assertEquals(View.GONE, list.visibility)

        mediaFile(backup("WhatsApp Images"), "IMG-20260103-WA0003.jpg")
        // The new file is picked up only after the refresh broadcast; grid then waits for it to be
        // listed.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("TAG_REFRESH_1"))
        grid(page)
        assertEquals(View.VISIBLE, list.visibility)
    }

    @Test
    fun favouritesTabListsStarredFilesAndUnstars() {
        val image = mediaFile(backup("WhatsApp Images"), "IMG-20260101-WA0001.jpg")
        grid(open(1)).getChildAt(0).findViewById<View>(R.id.save).performClick()
        // Page 7 is the favourites list, built from the shared favourites.
        home.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(7, false)
        waitUntil { home.supportFragmentManager.findFragmentByTag("f7")?.view != null }
        val favourites = grid(home.supportFragmentManager.findFragmentByTag("f7")!!)
        assertEquals(1, favourites.adapter!!.itemCount)

        // Tapping save on a starred file unstars it, which removes it from the list and from the
        // shared favourites but keeps the file itself.
        favourites.getChildAt(0).findViewById<View>(R.id.save).performClick()
        waitUntil { favourites.adapter!!.itemCount == 0 }
        assertEquals(0, favourites.adapter!!.itemCount)
        assertTrue(DataController.getInstance()!!.favouriteDataControllerList.isEmpty())
        assertTrue(image.exists())
    }

    @Test
    fun documentTabTapInSelectionTogglesDocumentMark() {
        mediaFile(backup("WhatsApp Documents"), "a.pdf")
        mediaFile(backup("WhatsApp Documents"), "b.pdf")
        val list = grid(open(5))
        // The long click enters selection mode, and a plain tap on another row then adds that row;
        // each relayout rebinds the rows so the marks show.
        list.getChildAt(0).performLongClick()
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(1).performClick()
        list.layout(0, 0, 1080, 1920)
        // Document rows use their own check overlay, rl_checked_doc, while the image-style
        // rl_checked stays hidden.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.rl_checked_doc).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.rl_checked).visibility)
    }

    @Test
    fun statusVideoIsSharedAsVideoThroughTheProvider() {
        mediaFile(backup("Statuses"), "clip.mp4")
        val list = grid(open(4))
        val share = sharedStream(list.getChildAt(0))
        // A status .mp4 is offered as video/mp4 through the app's file provider, never with an
        // image type.
        assertEquals("video/mp4", share.type)
        assertEquals("com.dalsafen.wachatrecovery.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        assertFalse(share.type!!.startsWith("image"))
    }

    @Test
    fun videosTabPlaysTappedVideo() {
        mediaFile(backup("WhatsApp Video"), "VID-1.mp4")
        grid(open(2)).getChildAt(0).performClick()
        // The player is started with a file or content URI as its data, and either is accepted.
        assertTrue(shadowOf(home).nextStartedActivity.data!!.scheme in setOf("file", "content"))
    }
}
