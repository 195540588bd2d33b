/*
 * Robolectric tests of how WhatsApp notifications become stored chats and messages, and of how the
 * chat list and chat screen show them. Notifications are fed straight to NotificationService, and
 * drain is called so the stored rows are in place before the database is read through dao. The UI
 * tests build HomeActivity or UserChatActivity, lay out their lists to get rows, and drive search,
 * selection, deletion and the screenshot share.
 */
package com.dalsafen.wachatrecovery

import android.content.Intent
import android.net.Uri
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.ui.HomeActivity
import com.dalsafen.wachatrecovery.ui.UserChatActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
class MessagesTest {

    private lateinit var service: NotificationService

    @Before
    fun setUp() {
        resetAppState()
        // These flags are static, so a selection left over from one test would change how taps act
        // in the next.
        Constants.isRowSelected = false
        Constants.isChatSelectedForDelete = false
        service = Robolectric.buildService(NotificationService::class.java).create().get()
    }

    /**
     * Packages other than com.whatsapp are expected to be ignored, as a later test checks.
     */
    private fun post(title: String, text: String, group: Boolean = false, pkg: String = "com.whatsapp") {
        service.onNotificationPosted(whatsAppMessage(title, text, group, pkg))
        drain()
    }

    /**
     * Messages are found by the chat id looked up from the chat name.
     */
    private fun messagesOf(chat: String) = dao().loadAllPersonsChat(dao().getUserIDFromName(chat).toInt())!!.map { it.userMaggesa }

    @Test
    fun notificationIsStoredAsChatAndMessage() {
        post("Ann", "hello")
        val chats = dao().loadAllPersons()
        assertEquals(listOf("Ann"), chats.map { it.chatUser })
        // The chat row keeps the newest message as its preview.
        assertEquals("hello", chats[0].userMaggesa)
        assertEquals(listOf("hello"), messagesOf("Ann"))
    }

    @Test
    fun sameSenderTwiceAddsMessageAndUpdatesLastMessage() {
        post("Ann", "hello")
        post("Ann", "again")
        val chats = dao().loadAllPersons()
        assertEquals(1, chats.size)
        assertEquals("again", chats[0].userMaggesa)
        // Compared as a set, since the order in which messages come back is not what this test
        // checks.
        assertEquals(setOf("hello", "again"), messagesOf("Ann").toSet())
    }

    @Test
    fun quickNotificationsKeepTheirOwnSenders() {
        val busy = java.util.concurrent.CountDownLatch(1)
        // The disk executor is blocked on a latch, so both notifications are posted before either
        // is processed; each must still keep the sender it was posted with.
        com.dalsafen.wachatrecovery.database.AppExecutors.getInstance()!!.diskIO().execute { busy.await() }
        service.onNotificationPosted(whatsAppMessage("Ann", "hello"))
        service.onNotificationPosted(whatsAppMessage("Bob", "bye"))
        busy.countDown()
        drain()
        assertEquals(listOf("hello"), messagesOf("Ann"))
        assertEquals(listOf("bye"), messagesOf("Bob"))
    }

    @Test
    fun groupTitleIsSplitIntoChatAndSender() {
        // A group title such as "Family (2 messages): Ann" is split at the count and the colon:
        // the chat is "Family" and the message is stored as "Ann: dinner?".
        post("Family (2 messages): Ann", "dinner?", group = true)
        assertEquals(listOf("Family"), dao().loadAllPersons().map { it.chatUser })
        assertEquals("Ann: dinner?", messagesOf("Family").single()!!.trim())
    }

    @Test
    fun callsSummariesAndOtherAppsStoreNothing() {
        // A call notice, a message-count summary, WhatsApp's own checking notice and another app's
        // message must all leave the database empty.
        post("Ann", "Incoming voice call")
        post("Ann", "4 new messages")
        post("WhatsApp", "Checking for new messages")
        post("Bob", "hi", pkg = "com.example.other")
        assertTrue(dao().loadAllPersons().isEmpty())
    }

    private fun home(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        drain()
        return home
    }

    private fun chatRows(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Reads only the rows created by the last layout pass.
     */
    private fun rowTexts(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtUserName).text.toString() }

    private fun layout(list: RecyclerView) {
        // A MeasureSpec of 0 is unspecified with size 0; the layout call then sets the 1080 by
        // 1920 bounds that create the rows.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
    }

    @Test
    fun chatsTabListsSearchesAndDeletes() {
        post("Ann", "hello")
        post("Bob", "bye")
        val home = home()
        assertNotNull(ShadowDialog.getLatestDialog()) // asks for notification access
        val list = chatRows(home)
        layout(list)
        assertEquals(setOf("Ann", "Bob"), rowTexts(list).toSet())
        // Row order is not fixed, so Ann's row is found by name.
        val annRow = (0 until 2).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txtUserName).text == "Ann" }
        assertEquals("hello", annRow.findViewById<TextView>(R.id.txtMesage).text.toString())
        // posted today, so the row shows a clock time, not the date
        assertTrue(Regex("\\d\\d:\\d\\d.*").matches(annRow.findViewById<TextView>(R.id.txtDisplayTime).text))

        val search = home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_search).actionView as SearchView
        // The filter ignores case: "bo" does not appear in "Bob" as written, yet Bob is kept and
        // Ann is dropped.
        search.setQuery("bo", false)
        layout(list)
        assertEquals(listOf("Bob"), rowTexts(list))
        // Clearing the query brings both rows back before the selection step.
        search.setQuery("", false)
        layout(list)

        // A long click selects the chat and shows the toolbar's delete item.
        annRow.performLongClick()
        val menu = home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
        assertTrue(menu.findItem(R.id.delete).isVisible)
        menu.performIdentifierAction(R.id.delete, 0)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtOk).performClick()
        drain()
        assertEquals(listOf("Bob"), dao().loadAllPersons().map { it.chatUser })
        // the shared cache, which a new chats tab lists, must not bring the deleted chat back
        assertFalse(DataController.getInstance()!!.chatListDataController!!.any { it.chatUser == "Ann" })
    }

    @Test
    fun chatWithoutPictureStillOpens() {
        post("Ann", "hello")
        // The stored chat is changed to have no picture before the home screen loads it.
        dao().updatePerson(dao().loadAllPersons()[0].apply { profileImage = null })
        val home = home()
        val list = chatRows(home)
        layout(list)
        list.getChildAt(0).performClick()
        assertEquals(UserChatActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun newMessageRefreshesShownChatsTab() {
        post("Ann", "hello")
        val home = home()
        // Posted while the chats tab is showing; the tab must list it without a page change.
        post("Bob", "new")
        drain()
        val list = chatRows(home)
        layout(list)
        assertEquals(setOf("Ann", "Bob"), rowTexts(list).toSet())
    }

    @Test
    fun chatDetailShowsSelectsDeletesAndSharesScreenshot() {
        post("Ann", "one")
        post("Ann", "two")
        val id = dao().getUserIDFromName("Ann").toInt()
        val intent = Intent(app, UserChatActivity::class.java).putExtra("user_name", "Ann").putExtra("user_id", id)
        // The chat screen takes the chat's name and id as extras.
        val chat = Robolectric.buildActivity(UserChatActivity::class.java, intent).setup().get()
        drain()
        val list = chat.findViewById<RecyclerView>(R.id.recyclerViewChat)
        layout(list)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Ann", chat.findViewById<TextView>(R.id.chatNametxt).text.toString())

        // A long click starts selection on the first message.
        list.getChildAt(0).performLongClick()
        layout(list)
        val cell = list.getChildAt(0)
        cell.performClick() // a tap in selection mode deselects
        layout(list)
        val bg = list.getChildAt(0).findViewById<android.view.View>(R.id.llFullCell).background
        // The cell must no longer carry the selection highlight colour.
        assertFalse(bg is android.graphics.drawable.ColorDrawable && bg.color == android.graphics.Color.parseColor("#DAFFF4"))
        assertFalse(Constants.isChatSelectedForDelete)

        list.getChildAt(0).performLongClick()
        // With a message selected, confirming the delete leaves one item.
        chat.onClickYes(true)
        assertEquals(1, list.adapter!!.itemCount)

        // The screenshot button writes screenshot.png under the external Pictures files folder and
        // shares it through a chooser, with its stream served by the app's file provider.
        chat.findViewById<android.view.View>(R.id.fabSS).performClick()
        val shared = shadowOf(chat).nextStartedActivity
        val send = shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.dalsafen.wachatrecovery.provider", uri.authority)
        assertTrue(File(chat.getExternalFilesDir("Pictures"), "screenshot.png").length() > 0)
    }
}
