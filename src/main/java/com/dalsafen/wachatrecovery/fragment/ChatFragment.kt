/*
 * Shows the saved chats in a RecyclerView, lets the user search them by name, select them and
 * delete them from the app database. Every reload goes through setAdapter: when the DataController
 * cache is empty it loads all chats on the disk executor, refills chatList and the cache on the
 * main thread, then calls loadDataFromDB, which builds a fresh ChatlistAdapter over chatList. The
 * local broadcast "bcNewMessage", refreshData, onResume and setUserVisibleHint all force that
 * reload by clearing the cache before calling setAdapter(2). Global flags in Constants
 * (onBackPressOrKill, isRowSelected, clearAllChat) are shared with other screens and decide when a
 * reload happens. Selection lives in each ChatModel's isToDelete flag, and the menu items shown
 * follow from it.
 */
package com.dalsafen.wachatrecovery.fragment

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.Interfaces.AllSelectListener
import com.dalsafen.wachatrecovery.Interfaces.CellClickListener
import com.dalsafen.wachatrecovery.Interfaces.ClickOnDialog
import com.dalsafen.wachatrecovery.Interfaces.Refreshable
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.ChatlistAdapter
import com.dalsafen.wachatrecovery.database.AppDatabase
import com.dalsafen.wachatrecovery.database.AppExecutors
import com.dalsafen.wachatrecovery.database.MessageDetailModel
import com.dalsafen.wachatrecovery.model.ChatModel
import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.ByteArrayOutputStream

/**
 * Implements the cell-click, search-text, delete-dialog and refresh callbacks, so the adapter, the
 * SearchView, the delete dialog and other screens call back into this fragment.
 */
class ChatFragment : Fragment(), CellClickListener, SearchView.OnQueryTextListener, ClickOnDialog, Refreshable {

    /**
     * The list shown on screen; the same instance is handed to ChatlistAdapter, so in-place
     * changes appear after notifyDataSetChanged, and search filters a copy rather than this list.
     */
    var chatList: ArrayList<ChatModel>? = ArrayList()
    /**
     * Holds the display time of the last chat passed to insertDataIntoDB.
     */
    var strTempTime: String = ""
    var recyclerView: RecyclerView? = null
    var userChatlistAdapter: ChatlistAdapter? = null
    var llNoChatAvailable: LinearLayout? = null
    var mDb: AppDatabase? = null
    /**
     * Result of the last full database load; it is written on the disk thread.
     */
    var storedChats: List<ChatModel>? = null

    // Fragment already declares getId(), so the getter gets its own JVM name
    @get:JvmName("getId_2")
    var id: Long? = null
    /**
     * These message fields, rather than insertDataIntoDB's argument, are what insertDataIntoDB and
     * insertIntoMessageDatabase write, so they must be set before either runs.
     */
    var pack: String? = ""
    var title: String? = ""
    var text: String? = ""
    var msgGettingTime: String? = ""
    var bmp: Bitmap? = null
    var isGroupConversation = false
    var msgTimeMili: Long? = null
    /**
     * The options menu saved in onCreateOptionsMenu; it is null until then, so the safe calls in
     * setAdapter skip menu changes made before the menu exists.
     */
    var menuItem: Menu? = null
    /**
     * Assigned in onCreateOptionsMenu; the select-all handlers throw if they run before the menu
     * is created.
     */
    lateinit var checkBox: CheckBox
    var parent: LinearLayout? = null
    var enableNotificationListenerAlertDialog: AlertDialog? = null
    private var bannerContainer: FrameLayout? = null
    var txtNoData: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_chat, container, false)
        try {
            bannerContainer = view.findViewById(R.id.bannerContainer)
            recyclerView = view.findViewById(R.id.recyclerView)
            txtNoData = view.findViewById(R.id.txtNoData)
            llNoChatAvailable = view.findViewById(R.id.llNoChatAvailable)
            // The prompt appears whenever this app's package is not among the enabled notification
            // listeners.
            if (!isNotificationServiceEnabled()) {
                enableNotificationListenerAlertDialog = buildNotificationServiceAlertDialog()
                enableNotificationListenerAlertDialog!!.show()
            }

            // Registered against the view here and unregistered in onDestroyView, so new-message
            // broadcasts are handled only while the view exists.
            activity?.let { LocalBroadcastManager.getInstance(it).registerReceiver(broadCastNewMessage, IntentFilter("bcNewMessage")) }
            mDb = if (context != null) AppDatabase.getInstance(context!!) else null
            // True while this fragment is on screen and reset in onStop. insertDataIntoDB only
            // refreshes the list while it is true.
            Constants.onBackPressOrKill = true
            if (Constants.isDebug) System.out.println("step_load_data_2")
            // Cleared first because the cache branch of setAdapter appends to chatList; a
            // recreated view would otherwise show each chat twice.
            chatList!!.clear()
            setAdapter(2)
            if (Constants.isDebug) Utils.System_out_println("chat_fragment_log")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(broadCastNewMessage) }
    }

    override fun onResume() {
        super.onResume()
        try {
            Constants.onBackPressOrKill = true
            // Starts NotificationService again whenever the fragment resumes and the service is
            // not running.
            if (!Utils.isMyServiceRunning(NotificationService::class.java, context!!)) {
                if (Constants.isDebug) Log.e("isMyService_0", Utils.isMyServiceRunning(NotificationService::class.java, context!!).toString())
                val notificationServiceIntent = Intent(activity, NotificationService::class.java)
                activity?.startService(notificationServiceIntent)
            } else {
                if (Constants.isDebug) Log.e("isMyService_1", Utils.isMyServiceRunning(NotificationService::class.java, context!!).toString())
            }

            // clearAllChat is set elsewhere; both lists and the adapter are dropped, and the flag
            // is reset so this reload happens only once per request.
            if (Constants.clearAllChat) {
                if (Constants.isDebug) System.out.println("step_load_data_3")
                chatList!!.clear()
                DataController.getInstance()?.chatListDataController!!.clear()
                Constants.clearAllChat = false
                recyclerView!!.adapter = null
                setAdapter(2)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            if (Constants.isDebug) Log.e("throwble_error", t.message!!)
            if (Constants.isDebug) Utils.System_out_println("chat onresume error =====" + t.message!!)
        }
    }

    /**
     * For each "bcNewMessage" broadcast, clears the cache so that setAdapter reloads from the
     * database. The rebuild is skipped while a row is selected, so the user's current selection is
     * kept.
     */
    private val broadCastNewMessage: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                if (Constants.isDebug) Log.e("steps_chat_fragment", "" + (!Constants.isRowSelected).toString())
                if (userChatlistAdapter != null) {
                    userChatlistAdapter!!.notifyDataSetChanged()
                }
                DataController.getInstance()?.chatListDataController?.clear()
                if (!Constants.isRowSelected) {
                    recyclerView!!.adapter = null
                    setAdapter(2)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the notification-access prompt: Yes opens the settings screen through
     * Utils.openAccessibilityServiceActivity and No just closes it. If setting a field throws, the
     * dialog is still created from whatever the builder holds.
     */
    private fun buildNotificationServiceAlertDialog(): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        try {
            alertDialogBuilder.setTitle(R.string.notification_reader)
            alertDialogBuilder.setMessage(R.string.noti_reader_message)
            alertDialogBuilder.setPositiveButton(R.string.st_yes, DialogInterface.OnClickListener { _, _ ->
                context?.let { Utils.openAccessibilityServiceActivity(it, false) }
            })
            alertDialogBuilder.setNegativeButton(R.string.st_no, DialogInterface.OnClickListener { _, _ -> })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return alertDialogBuilder.create()
    }

    /**
     * The secure setting holds colon-separated flattened component names. For example,
     * "a.b/a.b.Svc:c.d/c.d.Listener" splits into two entries, and the result is true if either
     * package equals ours. A null or empty setting gives false, and entries that do not parse are
     * skipped.
     */
    private fun isNotificationServiceEnabled(): Boolean {
        val pkgName = activity?.packageName
        val flat = Settings.Secure.getString(context!!.contentResolver, ENABLED_NOTIFICATION_LISTENERS)
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    companion object {
        var bitmap: Bitmap? = null
        private const val ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"
        /**
         * Settings.Secure key that lists the enabled notification listeners.
         */
        private const val ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners"
    }

    /**
     * Encodes the bitmap as lossless PNG, then as Base64 text; the DEFAULT flag inserts line
     * breaks into long output.
     */
    fun BitMapToString(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Makes chatList hold only newChat, queues the database write on the disk executor and returns
     * without waiting for it, then refreshes the list if the fragment is on screen.
     */
    private fun insertDataIntoDB(newChat: ChatModel) {
        try {
            if (Constants.isDebug) Log.e("MainActivity_0", chatList?.size.toString())
            chatList?.clear()
            chatList?.add(newChat)
            strTempTime = newChat.msgDisplayTime!!
            if (Constants.isDebug) Log.e("MainActivity_1", chatList?.size.toString())
            var model: ChatModel
            // The stored row is built from the fields, not from newChat. The picture is encoded
            // only when bmp is non-null.
            model = ChatModel(msgTimeMili, title, text, msgGettingTime, if (bmp != null) BitMapToString(bmp!!) else null)
            AppExecutors.getInstance()?.diskIO()?.execute {
                if (Constants.isDebug) Log.e("notifications_exist_4", newChat.toString())
                if (Constants.isDebug) Log.e("findId_", mDb!!.chatDao().isDataExist(title!!).toString())
                // An existing chat gets its last message updated, a new one is inserted
                if (mDb?.chatDao()?.isDataExist(title!!) != 0) {
                    Log.e("findId_0", "" + title)
                    id = mDb!!.chatDao().getUserIDFromName(title!!)
                    Log.e("findId_1", "" + id)
                    Log.e("getLastMessage", "" + mDb!!.chatDao().getPersonsSortByDescLastName().toString())
                    // A message detail row is added only when the text differs from
                    // getPersonsSortByDescLastName's result, but the chat's last message and time
                    // are updated in both cases.
                    if (mDb!!.chatDao().getPersonsSortByDescLastName() != text) insertIntoMessageDatabase(id!!)
                    mDb!!.chatDao().updateUserMessageForShowingList(text!!, msgGettingTime!!, id!!, msgTimeMili)
                } else {
                    // After inserting the chat row, its id is read back by title so the first
                    // message detail can point to it.
                    if (mDb!!.chatDao().isDataExist(title!!) == 0) {
                        Log.e("findId_0", "" + title)
                        mDb!!.chatDao().insertPerson(model)
                        id = mDb!!.chatDao().getUserIDFromName(title!!)
                        Log.e("findId_2", "" + id)
                        insertIntoMessageDatabase(id!!)
                    }
                }
            }
            Log.e("on_back", Constants.onBackPressOrKill.toString())
            // onBackPressOrKill is false after onStop, so no refresh happens while the fragment is
            // off screen.
            if (Constants.onBackPressOrKill) setAdapter(1)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("error_message_1", e.message!!)
        }
    }

    /**
     * Stores one message detail row linked to the chat id, using the current message fields. bmp!!
     * throws when bmp is null; the exception is caught, and in that case no detail row is queued.
     */
    private fun insertIntoMessageDatabase(id: Long) {
        try {
            val model = MessageDetailModel(msgTimeMili, id, text, msgGettingTime, BitMapToString(bmp!!))
            AppExecutors.getInstance()!!.diskIO().execute {
                if (Constants.isDebug) Log.e("message_detail_insert", model.toString())
                mDb!!.chatDao().insertPersonDetail(model)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) Log.e("error_message_2", e.message!!)
        }
    }

    /**
     * Picks its source from the cache size. With an empty cache it reloads from the database; with
     * a non-empty cache it appends the cache to chatList and rebuilds the adapter. loadType 1 adds
     * one more rebuild: with 3 cached chats it appends 3 rows and calls loadDataFromDB twice.
     */
    fun setAdapter(loadType: Int) {
        try {
            // Reset before the load, so a failed load leaves an empty list instead of the previous
            // result.
            storedChats = ArrayList()
            if (Constants.isDebug) System.out.println("step_load_data_4 -> " + DataController.getInstance()?.chatListDataController?.size)
            if (DataController.getInstance()?.chatListDataController?.size == 0) {
                // Fetched again because the fragment may have had no context when onCreateView
                // ran.
                mDb = if (context != null) AppDatabase.getInstance(context!!) else null
                AppExecutors.getInstance()?.diskIO()?.execute {
                    storedChats = mDb?.chatDao()?.loadAllPersons()
                    if (Constants.isDebug) Log.e("steps_chat_fragment", storedChats.toString())
                    // The shown list is refilled on the main thread, before loadDataFromDB's rebuild.
                    val loaded = storedChats
                    activity?.runOnUiThread {
                    chatList?.clear()
                    if (loaded != null) {
                        if (Constants.isDebug) Log.e("SerializableObject_00", this.chatList.toString())
                        if (Constants.isDebug) System.out.println("step_load_data_5")
                        chatList?.addAll(loaded)
                        DataController.getInstance()?.chatListDataController?.addAll(loaded)
                    }
                    }
                    loadDataFromDB()
                    // NotificationService is started again on every database reload.
                    activity?.startService(Intent(activity, NotificationService::class.java))
                    activity?.runOnUiThread {
                        run {
                            // Posted after the refill runnable, so chatList already holds the
                            // loaded rows when the empty state is chosen; with no chats, the
                            // placeholder is shown and search is hidden.
                            if (chatList?.size == 0) {
                                recyclerView?.visibility = View.GONE
                                llNoChatAvailable?.visibility = View.VISIBLE
                                menuItem?.findItem(R.id.app_bar_search)?.isVisible = false
                            } else {
                                recyclerView?.visibility = View.VISIBLE
                                txtNoData?.visibility = View.GONE
                                llNoChatAvailable!!.visibility = View.GONE
                                menuItem?.findItem(R.id.app_bar_search)?.isVisible = true
                            }
                        }
                    }
                }
            } else if (DataController.getInstance()?.chatListDataController!!.size > 0) {
                // Appends without clearing, so chatList must be empty on entry for each chat to
                // appear once.
                chatList!!.addAll(DataController.getInstance()!!.chatListDataController!!)
                loadDataFromDB()
            } else {
                if (Constants.isDebug) System.out.println("step_load_data_6")
                if (Constants.clearAllChat) {
                    if (Constants.isDebug) System.out.println("step_load_data_13")
                    val cachedChats = DataController.getInstance()?.chatListDataController
                    cachedChats!!.clear()
                    Constants.clearAllChat = false
                    recyclerView?.visibility = View.GONE
                    txtNoData?.visibility = View.VISIBLE
                    llNoChatAvailable?.visibility = View.VISIBLE
                    menuItem?.findItem(R.id.app_bar_search)?.isVisible = false
                }
                loadDataFromDB()
            }
            if (loadType == 1) loadDataFromDB()
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) if (Constants.isDebug) Utils.System_out_println("chat adapter error =====" + e.message!!)
        }
    }

    /**
     * Posts work to the main thread, which builds a new layout manager and a new ChatlistAdapter
     * over chatList on every call. When chatList is empty, the previous adapter is left in place.
     */
    private fun loadDataFromDB() {
        try {
            if(Constants.isDebug) System.out.println("step_load_data_7")
            val activity = getActivity()
            activity?.runOnUiThread(
                Runnable {
                    if (Constants.isDebug) Utils.System_out_println("steps_6_log_file ==== $chatList")
                    if (Constants.isDebug) Log.e("SerializableObject_11", chatList.toString())
                    if (chatList != null) {
                        if (chatList!!.size > 0) {
                            val mLayoutManager = LinearLayoutManager(getActivity())
                            recyclerView?.layoutManager = mLayoutManager
                            if (Constants.isDebug) Log.e("SerializableObject_22", "chatList size   " + chatList!!.size)
                            // The adapter is null when the fragment has no context, for example
                            // when it is detached.
                            userChatlistAdapter = context?.let {
                                // The fragment is passed as the CellClickListener, so selection
                                // changes in the adapter come back through onCellClickListener.
                                ChatlistAdapter(it, chatList!!, this@ChatFragment, object : AllSelectListener {
                                    override fun IsAllSelect(isSelectAll: Boolean) {

                                    }

                                })
                            }
                            recyclerView?.adapter = userChatlistAdapter
                            userChatlistAdapter?.notifyDataSetChanged()
                        }
                    }
                })
        } catch (e: Exception) {
            if (Constants.isDebug) Log.e("SerializableObjectAcc_", "   " + e.message)
            if (Constants.isDebug) if (Constants.isDebug) Utils.System_out_println("chat load error =====" + e.message!!)
            e.printStackTrace()
            loadDataFromDB()
        }
    }

    /**
     * Stops insertDataIntoDB from refreshing the list once the fragment leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        Constants.onBackPressOrKill = false
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Saves the menu for later visibility changes. The select-all item uses a custom action view;
     * tapping its layout flips the checkbox and marks every chat isToDelete, and the adapter sees
     * this through the shared list.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        menuItem = menu
        inflater.inflate(R.menu.fragment_menu, menu)
        val searchItem = menu.findItem(R.id.app_bar_search)
        val selectAllItem = menu.findItem(R.id.select_all)
        val selectView = selectAllItem.actionView
        parent = selectView!!.findViewById(R.id.parent)
        checkBox = selectView.findViewById(R.id.checkbox)
        parent!!.setOnClickListener { v ->
            checkBox.isChecked = !checkBox.isChecked
            for (i in chatList!!.indices) {
                chatList!![i].isToDelete = true
            }
            userChatlistAdapter!!.notifyDataSetChanged()
        }
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.queryHint = "Search"
        searchView.setOnQueryTextListener(this)
        // Search is hidden when there are no chats to filter.
        if (chatList!!.size == 0) {
            menuItem!!.findItem(R.id.app_bar_search).isVisible = false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Select-all toggles by comparing the item's title text, which flips between "Select All" and
     * "Unselect All"; any other title does nothing. Delete opens a confirmation dialog with this
     * fragment as listener, so confirming runs onClickYes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.select_all -> {
                if (item.title!!.equals("Select All")) {
                    item.title = "Unselect All"
                    checkBox.isChecked = !checkBox.isChecked
                    for (i in chatList!!.indices) {
                        chatList!![i].isToDelete = true
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = true
                    userChatlistAdapter!!.notifyDataSetChanged()
                } else if (item.title!!.equals("Unselect All")) {
                    item.title = "Select All"
                    checkBox.isChecked = !checkBox.isChecked
                    for (i in chatList!!.indices) {
                        chatList!![i].isToDelete = false
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = false
                    // Clearing isRowSelected lets new-message broadcasts rebuild the list again.
                    Constants.isRowSelected = false
                    userChatlistAdapter!!.notifyDataSetChanged()
                }
                true
            }
            R.id.delete -> {
                Utils.alertDialogForDeleteData(context!!, this, getString(R.string.erase_chat), getString(R.string.st_yes), getString(R.string.st_no))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Counts selected chats, stopping at the second one, so j ends as 0, 1 or 2 and only j > 0 is
     * used. Any selection shows select-all and delete and hides search. No selection leaves
     * selection mode and reloads the list. A full count then sets the title: with 3 chats, 3
     * selected gives "Unselect All" and 2 gives "Select All".
     */
    override fun onCellClickListener(isClick: Boolean) {
        try {
            menuItem!!.findItem(R.id.select_all).isVisible = true
            var i = 0
            var j = 0
            while (i < chatList!!.size) {
                // isToDelete is nullable; a null value throws here, and the catch below ends the
                // method.
                if (chatList!![i].isToDelete!!) {
                    j = j + 1
                    if (j > 1) {
                        break
                    }
                }
                i++
            }
            if (j > 0) {
                menuItem!!.findItem(R.id.select_all).isVisible = true
                menuItem!!.findItem(R.id.delete).isVisible = true
                parent!!.visibility = View.VISIBLE
                menuItem!!.findItem(R.id.app_bar_search).isVisible = false
            } else {
                menuItem!!.findItem(R.id.select_all).isVisible = false
                menuItem!!.findItem(R.id.delete).isVisible = false
                menuItem!!.findItem(R.id.app_bar_search).isVisible = true
                parent!!.visibility = View.GONE
                Constants.isRowSelected = false
                // Cleared before setAdapter(2) because its cache branch appends to chatList.
                chatList!!.clear()
                setAdapter(2)
            }

            var selectedCount = 0
            for (index in chatList!!.indices) {
                if (chatList!![index].isToDelete!!) {
                    selectedCount++
                }
            }
            Log.e("selected_count", selectedCount.toString() + " --- " + chatList!!.size)
            if (selectedCount == chatList!!.size) {
                menuItem!!.findItem(R.id.select_all).title = "Unselect All"
            } else {
                menuItem!!.findItem(R.id.select_all).title = "Select All"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Filters on every keystroke using the trimmed text; submitting does nothing extra and returns
     * false.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        SearchList(newText!!.trim().toString())
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    private fun SearchList(query: String) {
        try {
            val textlength = query.length
            var newChatList = ArrayList<ChatModel>()

            // Keep the chats whose user name starts with the query, ignoring case
            for (i in chatList!!.indices) {
                val chatUser = chatList!![i].chatUser!!
                // Names shorter than the query are skipped. For example, query "jo" keeps "John"
                // because "Jo" equals it ignoring case, and drops "Bjorn" and "J".
                if (textlength <= chatUser.length) {
                    val dataName: String = chatUser.substring(0, textlength)
                    if (query.equals(dataName, ignoreCase = true)) {
                        newChatList.add(chatList!![i])
                    }
                }
            }
            // An empty query restores a copy of the full list.
            if (query.isEmpty()) {
                newChatList = ArrayList()
                newChatList.addAll(chatList!!)
            }
            // Only the adapter's data is replaced; chatList keeps every chat for the next query.
            userChatlistAdapter!!.changeArrayData(newChatList)
            userChatlistAdapter!!.notifyDataSetChanged()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks chatList from the end, so removeAt does not shift rows that have not been visited yet.
     * Each marked chat is deleted by user name on the calling thread, not through the disk
     * executor. The cache is then cleared so that the next setAdapter reloads from the database.
     */
    override fun onClickYes(isClickYes: Boolean) {
        try {
            run {
                var i = chatList!!.size - 1
                while (i >= 0) {
                    if (chatList!![i].isToDelete!!) {
                        mDb!!.chatDao().deleteRow(chatList!![i].chatUser!!)
                        chatList!!.removeAt(i)
                    }
                    i--
                }
                DataController.getInstance()?.chatListDataController?.clear()
            }
            loadDataFromDB()
            userChatlistAdapter!!.notifyDataSetChanged()
            Constants.isRowSelected = false
            // Both outcomes leave selection mode; search is shown again only when chats remain.
            if (chatList!!.size == 0) {
                recyclerView!!.visibility = View.GONE
                llNoChatAvailable!!.visibility = View.VISIBLE
                menuItem!!.findItem(R.id.select_all).isVisible = false
                menuItem!!.findItem(R.id.delete).isVisible = false
                parent!!.visibility = View.GONE
            } else {
                menuItem!!.findItem(R.id.select_all).isVisible = false
                menuItem!!.findItem(R.id.delete).isVisible = false
                menuItem!!.findItem(R.id.app_bar_search).isVisible = true
                parent!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When a pager makes this fragment visible and a clear-all is pending, clears the cache and
     * reloads; setAdapter then takes its database branch, which also empties chatList.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                if (Constants.clearAllChat) {
                    if (Constants.isDebug) System.out.println("step_load_data_13")
                    DataController.getInstance()?.chatListDataController?.clear()
                    Constants.clearAllChat = false
                    recyclerView?.visibility = View.GONE
                    txtNoData?.visibility = View.VISIBLE
                    menuItem?.findItem(R.id.app_bar_search)?.isVisible = false
                    recyclerView!!.adapter = null
                    setAdapter(2)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called through Refreshable. Emptying chatList, the adapter and the cache makes setAdapter(2)
     * reload everything from the database. cachedChats!! throws if DataController has no instance.
     */
    override fun refreshData() {
        chatList!!.clear()
        recyclerView!!.adapter = null
        var cachedChats: ArrayList<ChatModel>? = null
        if (DataController.getInstance() != null) cachedChats = DataController.getInstance()?.chatListDataController
        cachedChats!!.clear()
        setAdapter(2)
    }
}
