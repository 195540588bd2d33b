/*
 * Shows the stored messages of one contact, picked by the "user_id" and "user_name" intent extras,
 * in a list that can be selected and deleted, next to ads and a screenshot share button. onCreate
 * counts the contact's rows, then inItView takes the message list from the shared DataController
 * cache or loads it with the getAllChatFromDB background task. Either way the data ends up in
 * masterChatList, which setDataInAdapter binds to a bottom-anchored RecyclerView. Selection
 * changes come back from the adapter through onCellClickListener, and a confirmed delete arrives
 * through onClickYes. Both rely on the Menu and action view that onCreateOptionsMenu stores. The
 * cached list and masterChatList are one shared object, so edits to one also show in the other.
 */
package com.dalsafen.wachatrecovery.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalsafen.wachatrecovery.Interfaces.CellClickListener
import com.dalsafen.wachatrecovery.Interfaces.ClickOnDialog
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.UserChatlistAdapter
import com.dalsafen.wachatrecovery.database.AppDatabase
import com.dalsafen.wachatrecovery.database.AppExecutors
import com.dalsafen.wachatrecovery.database.MessageDetailModel
import com.dalsafen.wachatrecovery.model.ChatModel
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.EndlessRecyclerViewScrollListener
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Locale

/**
 * Acts as its own click listener for the back arrow, as the CellClickListener the chat adapter
 * calls after a selection change, and as the ClickOnDialog target of the delete confirmation.
 */
class UserChatActivity : AppCompatActivity(), View.OnClickListener, CellClickListener, ClickOnDialog {
    var mToolbar: Toolbar? = null
    var llNativeAd: RelativeLayout? = null
    var llUserChat: LinearLayout? = null
    private var recyclerViewChat: RecyclerView? = null
    var imgBack: ImageView? = null
    var imgProfile: CircleImageView? = null
    var txtUserNAme: TextView? = null
    /**
     * Read from the intent with a default of 0, so a missing extra queries messages for id 0.
     */
    private var user_id: Int? = null
    var objectAnimator: ObjectAnimator? = null
    var mDb: AppDatabase? = null
    var list_OfChatsFromDb: List<MessageDetailModel>? = null
    private var user_name: String? = null
    var chatNameGlobal: String? = null
    var session: Session? = null
    var userChatlistAdapter: UserChatlistAdapter? = null
    private val timeForOneHour: Long? = null
    /**
     * Holds the last loaded rewarded ad, so showRewardedVideoAd can show it at once instead of
     * waiting for a load.
     */
    private var mRewardedAd: RewardedAd? = null
    /**
     * Holds the whole options Menu, not a single item, and is set only in onCreateOptionsMenu, so
     * onCellClickListener needs the menu to exist before a cell is tapped.
     */
    var menuItem: Menu? = null
    /**
     * The list the adapter is built on. It is added to, reset and pruned in place, so the adapter
     * keeps seeing the same object.
     */
    var masterChatList: MutableList<MessageDetailModel> = ArrayList()
    var tempChatList: MutableList<ChatModel> = ArrayList()
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * The latest page or full load before it is merged into masterChatList.
     */
    var newPaging_chatlist_addmore: List<MessageDetailModel>? = null
    /**
     * Row count for the contact, read once in onCreate, used only for logging and to seed
     * remaining_msg_count.
     */
    var total_msg_count: Int? = 0
    /**
     * Rows not yet fetched by setAdapter, lowered by 15 for each full page.
     */
    var remaining_msg_count: Int? = 0
    /**
     * Acts as a done-flag for paging: it stays at 15 until the last partial page is read, then
     * becomes 0 and stops further setAdapter loads.
     */
    var remainingChatSize: Int? = 15
    /**
     * Offset of the next page, raised by 15 for each full page. The caller passes its own
     * startPoint, so this field only tracks it.
     */
    var startPoint_index: Int? = 0
    /**
     * Container inside the select_all action view, found in onCreateOptionsMenu and shown or
     * hidden by onCellClickListener.
     */
    var parent: LinearLayout? = null
    var timeDiffFullPageads: Long = 0
    private var fabSS: FloatingActionButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_chat)
        session = Session(this)
        mToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(this.mToolbar)
        supportActionBar!!.title = ""
        llNativeAd = findViewById(R.id.llNativeAd)
        llUserChat = findViewById(R.id.llUserChat)
        recyclerViewChat = findViewById(R.id.recyclerViewChat)
        imgBack = findViewById(R.id.imgBack)
        imgProfile = findViewById(R.id.imgProfile)
        txtUserNAme = findViewById(R.id.txtUserNAme)
        fabSS = findViewById(R.id.fabSS)
        user_name = intent.getStringExtra("user_name")
        user_id = intent.getIntExtra("user_id", 0)
        txtUserNAme!!.text = user_name
        imgBack!!.setOnClickListener(this)
        mDb = AppDatabase.getInstance(this)
        // The count is needed before any paging, since setAdapter decides between a full and a
        // final page from remaining_msg_count.
        total_msg_count = mDb!!.chatDao().getRowCount(user_id)
        remaining_msg_count = total_msg_count
        Log.e("total_length_of_chat", total_msg_count.toString())
        // inItView must come before refreshAd, because refreshAd dereferences the refresh button
        // and mute checkbox that inItView looks up.
        inItView()
        refreshAd()

        val captureScreenshotButton = fabSS
        // A tap captures the current window, writes it to a file and, if the write works, opens
        // the share chooser.
        captureScreenshotButton!!.setOnClickListener {
            val screenshot = captureScreenshot()
            saveScreenshotToFile(screenshot)
        }
    }

    /**
     * Renders the whole window, not only the chat list, by reading the root view's drawing cache,
     * which is switched on only for the time of the copy.
     */
    fun captureScreenshot(): Bitmap {
        val rootView = findViewById<View>(android.R.id.content).rootView
        rootView.isDrawingCacheEnabled = true
        // The bitmap is built while the cache is still enabled, since the cache is dropped as soon
        // as it is switched off on the next line.
        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        rootView.isDrawingCacheEnabled = false
        return bitmap
    }

    fun saveScreenshotToFile(bitmap: Bitmap) {
        // Always the same file name in the app's own external Pictures folder, so each capture
        // overwrites the previous one.
        val screenshotFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot.png")
        try {
            FileOutputStream(screenshotFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            // Screenshot saved successfully
            // Now you can share it
            shareScreenshot()
        } catch (e: IOException) {
            // On a write failure nothing is shared; the error only goes to the log.
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the same path as saveScreenshotToFile and does nothing if the file is missing.
     */
    fun shareScreenshot() {
        val screenshotFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot.png")
        if (screenshotFile.exists()) {
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for the app, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(this, packageName + ".provider", screenshotFile)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/png"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

            val pm = packageManager
            val status = pm.queryIntentActivities(shareIntent, 0)

            // Set the package name to the WhatsApp package name
            shareIntent.setPackage("com.whatsapp")

            // Start the share intent
            startActivity(Intent.createChooser(shareIntent, "Share Screenshot"))
        }
    }

    /**
     * Loads one page of messages on the disk executor. Example with 40 rows: two calls fetch 15
     * rows each (remaining 40 → 25 → 10), then the third sees 10 <= 15, fetches the last 10 and
     * sets remainingChatSize to 0. After that every call returns at once.
     */
    fun setAdapter(bunchSizelimit: Int, startPoint: Int) {
        try {
            newPaging_chatlist_addmore = ArrayList()
            mDb = AppDatabase.getInstance(this)
            val mAppExecutors = AppExecutors.getInstance()
            mAppExecutors!!.diskIO().execute(Runnable {
                // An empty branch: once the final page has been read, nothing more is queried.
                if (remainingChatSize != null && remainingChatSize == 0) {
                } else {
                    // The final page asks only for the rows left, not a full bunch.
                    if (remaining_msg_count!! <= 15 && remainingChatSize!! > 0) {
                        list_OfChatsFromDb = mDb!!.chatDao().loadAllPersonsChatWithPagination(user_id, remaining_msg_count, startPoint)
                        Log.e("bhanu_undelete_chat", "limit - " + remaining_msg_count + " --- start - " + startPoint + " --- total_msg - " + total_msg_count)
                        remainingChatSize = 0
                    } else {

                        list_OfChatsFromDb = mDb!!.chatDao().loadAllPersonsChatWithPagination(user_id, bunchSizelimit, startPoint)
                        startPoint_index = startPoint_index!! + 15
                        remaining_msg_count = remaining_msg_count!! - 15
                        Log.e("bhanu_undelete_chat", "limit - " + bunchSizelimit + " --- start - " + startPoint + " --- remaining_msg - " + remaining_msg_count + " --- total_msg - " + total_msg_count)
                    }

                    Log.e("total_message", mDb!!.chatDao().getRowCount(user_id).toString())

                    newPaging_chatlist_addmore = list_OfChatsFromDb

                    // The first page fills the empty master list directly. Later pages go through
                    // setDataWithPagination so the merge happens on the UI thread.
                    if (masterChatList.size == 0) {
                        if (newPaging_chatlist_addmore != null) {
                            if (Constants.isDebug) {
                                Log.e("SerializableObjectAcc_0", newPaging_chatlist_addmore.toString())
                            }

                            masterChatList.addAll(newPaging_chatlist_addmore!!)
                        }
                    } else {
                        setDataWithPagination(newPaging_chatlist_addmore)
                    }
                    setDataInAdapter()
                }
            })
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (Constants.isDebug) {
                Log.e("throwable", throwable.message!!)
            }
        }
    }


    /**
     * Appends a later page on the UI thread, after resetting the endless scroll listener so it can
     * fire again for the next page.
     */
    private fun setDataWithPagination(chatList_: List<MessageDetailModel>?) {
        try {
            runOnUiThread {
                val curSize = masterChatList.size
                if (scrollListener != null) {
                    scrollListener!!.resetState()
                }
                Log.e("chatlist_before", chatList_!!.size.toString() + " ----- " + masterChatList.size)
                masterChatList.addAll(chatList_)
                Log.e("chatlist_after", chatList_.size.toString() + " ----- " + masterChatList.size)
                userChatlistAdapter!!.notifyItemRangeInserted(curSize, chatList_.size - curSize)
                userChatlistAdapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing while the list is empty. Otherwise it shows the contact picture and binds or
     * refreshes the list.
     */
    private fun setDataInAdapter() {
        try {
            if (masterChatList != null) {
                if (masterChatList.size > 0) {
                    // The avatar comes from the first message's profileImage string, decoded by
                    // Utils.stringToBitmap. A null value there makes the !! throw, and the outer
                    // catch then skips the rest of the binding.
                    imgProfile!!.setImageBitmap(Utils.stringToBitmap(masterChatList[0].profileImage!!))
                    val manager = LinearLayoutManager(this)
                    // Reversed layout puts item 0 at the bottom, next to where the user starts
                    // reading.
                    manager.reverseLayout = true
                    try {
                        recyclerViewChat!!.layoutManager = manager
                    } catch (e: Exception) {
                        Log.e("catch_2", e.message!!)
                    }


                    // The adapter is created once on masterChatList. Later calls only post a
                    // refresh, which works because the list is changed in place.
                    if (userChatlistAdapter == null) {
                        userChatlistAdapter = UserChatlistAdapter(this, masterChatList, user_name, this)
                        recyclerViewChat!!.adapter = userChatlistAdapter
                    } else {
                        recyclerViewChat!!.post {
                            userChatlistAdapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Clearing first keeps items from piling up when the menu is created again.
        menu.clear()
        // Inflate the menu; this adds items to the action bar if it is present.
        menuItem = menu
        menuInflater.inflate(R.menu.fragment_menu, menu)
        val searchItem = menu.findItem(R.id.app_bar_search)
        searchItem.isVisible = false
        val actionView = menu.findItem(R.id.select_all).actionView
        parent = actionView!!.findViewById(R.id.parent)
        // Tapping the action view only selects every message; unselecting goes through
        // onOptionsItemSelected.
        parent!!.setOnClickListener {
            for (i in masterChatList.indices) {
                masterChatList[i].isToDelete = true
            }
            userChatlistAdapter!!.notifyDataSetChanged()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.select_all -> {
                // The item title doubles as the toggle state, so these literals must match the
                // ones onCellClickListener writes.
                if (item.title!! == "Select All") {
                    item.title = "Unselect All"
                    for (i in masterChatList.indices) {
                        masterChatList[i].isToDelete = true
                    }
                    userChatlistAdapter!!.notifyDataSetChanged()
                } else if (item.title!! == "Unselect All") {
                    item.title = "Select All"
                    for (i in masterChatList.indices) {
                        masterChatList[i].isToDelete = false
                    }
                    userChatlistAdapter!!.notifyDataSetChanged()
                }
                true
            }
            R.id.delete -> {
                // Only opens the confirmation dialog. The delete itself runs in onClickYes when
                // the user agrees.
                Utils.alertDialogForDeleteData(this, this, getString(R.string.erase_files), getString(R.string.st_delete), getString(R.string.st_cancel))
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Called after any selection change. It shows or hides the select-all and delete actions, and
     * sets the select-all title from how many messages are marked.
     */
    override fun onCellClickListener(isClick: Boolean) {
        menuItem!!.findItem(R.id.select_all).isVisible = true
        var count = 0
        // This loop only needs to know whether anything is selected, so it stops once the count
        // passes 1.
        for (i in 0 until masterChatList.size) {
            if (masterChatList[i].isToDelete!!) {
                count++
                if (count > 1) {
                    break
                }
            }
        }
        if (count > 0) {
            menuItem!!.findItem(R.id.select_all).isVisible = true
            menuItem!!.findItem(R.id.delete).isVisible = true
            parent!!.visibility = View.VISIBLE
        } else {
            menuItem!!.findItem(R.id.select_all).isVisible = false
            menuItem!!.findItem(R.id.delete).isVisible = false
            parent!!.visibility = View.GONE
            // With nothing selected, the shared selection-mode flag is cleared for the other
            // screens that read it.
            Constants.isChatSelectedForDelete = false
        }
        var selectedChatCount = 0
        for (i in 0 until masterChatList.size) {
            if (masterChatList[i].isToDelete!!) {
                selectedChatCount += 1
            }
        }
        Log.e("selected_count", selectedChatCount.toString() + " --- " + masterChatList.size)
        // Example: 3 of 3 marked gives "Unselect All", 2 of 3 gives "Select All". An empty list
        // also counts as fully selected (0 == 0).
        if (selectedChatCount == masterChatList.size) {
            menuItem!!.findItem(R.id.select_all).title = "Unselect All"
        } else {
            menuItem!!.findItem(R.id.select_all).title = "Select All"
        }
    }

    /**
     * Removes each marked message from the database and from masterChatList. The same list is the
     * cached one, so the cache drops them too.
     */
    override fun onClickYes(b: Boolean) {
        // Walking the indices backwards lets removeAt shift only elements that were already
        // visited, so no item is skipped.
        for (i in masterChatList.indices.reversed()) {
            if (masterChatList[i].isToDelete!!) {
                mDb!!.chatDao().deleteMessageRow(masterChatList[i].id)
                masterChatList.removeAt(i)
            }
        }
        setDataInAdapter()
        userChatlistAdapter!!.notifyDataSetChanged()
        Constants.isChatSelectedForDelete = false
    }

    /**
     * Background loader that reads every message of the contact at once, without paging, into the
     * activity's masterChatList, and caches that list under the user id.
     */
    class getAllChatFromDB(val context: Context?, var mDb: AppDatabase?, var list_OfChatsFromDb: List<MessageDetailModel>?, var user_id: Int?, var userChatActivity: UserChatActivity) : AsyncTask<Void?, Void?, List<MessageDetailModel>?>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): List<MessageDetailModel>? {
            // The database and list passed to the constructor are overwritten here, so only
            // context, user_id and the activity are really used as inputs.
            mDb = AppDatabase.getInstance(context!!)
            list_OfChatsFromDb = mDb!!.chatDao().loadAllPersonsChat(user_id)
            userChatActivity.newPaging_chatlist_addmore = list_OfChatsFromDb
            userChatActivity.masterChatList.addAll(userChatActivity.newPaging_chatlist_addmore!!)
            Log.e("list_OfChatsFromDb", list_OfChatsFromDb.toString())
            //add data to datacontroller
            DataController.getInstance()?.singleUserChatListDataController?.put(user_id!!, userChatActivity.masterChatList)
            return userChatActivity.masterChatList
        }

        override fun onPostExecute(list_OfChatsFromDb: List<MessageDetailModel>?) {
            super.onPostExecute(list_OfChatsFromDb)
            Log.e("list_OfChatsFromDb_m", list_OfChatsFromDb!!.toString())
            Log.e("list_OfChatsFromDb_m", list_OfChatsFromDb.toString())
            // Runs on the UI thread after the load, so the list can be bound to the RecyclerView
            // here.
            userChatActivity.setDataInAdapter()
        }

    }


    /**
     * Loads a rewarded ad. With flag set it is shown as soon as it arrives; otherwise it is only
     * kept for the next showRewardedVideoAd.
     */
    fun loadRewardedVideoAd(context: Context, flag: Boolean, isAd: Boolean) {
        val adRequest = AdManagerAdRequest.Builder().build()


        RewardedAd.load(
            this, resources.getString(R.string.rewarded_ads),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("ad_", adError.code.toString() + ": error code")
                    if (Constants.isDebug) {
                        Toast.makeText(context, "onRewardedVideoAdFailedToLoad Error code " + adError.code, Toast.LENGTH_SHORT).show()
                    }
                    // When the rewarded ad cannot load, Utils.showInterstatialAd is called in its
                    // place.
                    Utils.showInterstatialAd(this@UserChatActivity)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    mRewardedAd = rewardedAd
                    Log.d("ad_", "Ad was loaded.")
                    mRewardedAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {

                        override fun onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d("ad_", "Ad was shown.")
                            // Showing the ad saves the current time through Utils.session, the
                            // same value the reward callback writes.
                            Utils.session!!.setInterstitialAdTimeInterval(System.currentTimeMillis())
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            super.onAdFailedToShowFullScreenContent(adError)
                            Utils.showInterstatialAd(this@UserChatActivity)
                            if (Constants.isDebug) {
                                Toast.makeText(context, "error after load" + adError.code, Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d("ad_", "Ad was dismissed.")

                            if (Constants.isDebug) {
                                Toast.makeText(context, "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show()
                            }
                        }

                    }
                    )
                    if (flag) {
                        if (mRewardedAd != null) {
                            val activityContext: Activity = this@UserChatActivity
                            // Shows the ad the moment it loads, and the reward callback saves the
                            // time again.
                            mRewardedAd!!.show(activityContext) { rewardItem ->
                                Log.d("ad_", "The user earned the reward.")
                                if (Constants.isDebug) {
                                    Toast.makeText(activityContext, "User has watch the Video, delete can be performed", Toast.LENGTH_LONG).show()
                                }
                                Utils.session!!.setInterstitialAdTimeInterval(System.currentTimeMillis())
                            }
                        } else {
                            Log.d("ad_", "The rewarded ad wasn't ready yet.")
                        }
                    }
                }
            }
        )
    }

    /**
     * Shows the stored rewarded ad if there is one, then preloads the next without showing it. If
     * none is ready yet, it loads one that shows itself on arrival.
     */
    fun showRewardedVideoAd(context: Context) {
        if (mRewardedAd != null) {
            val activityContext: Activity = this@UserChatActivity
            mRewardedAd!!.show(activityContext) { rewardItem ->
                Log.d("ad_", "The user earned the reward.")
                if (Constants.isDebug) {
                    Toast.makeText(activityContext, "User has watch the Video, delete can be performed", Toast.LENGTH_LONG).show()
                }
                Utils.session!!.setInterstitialAdTimeInterval(System.currentTimeMillis())
            }
            loadRewardedVideoAd(this, false, true)

        } else {
            loadRewardedVideoAd(this, true, false)
            Log.d("ad_", "The rewarded ad wasn't ready yet.")
        }
    }

    /**
     * Looks up the header and ad controls, then picks the data source. It loads from the database
     * when the shared cache is empty or has no entry for this user; otherwise it reuses the cached
     * list.
     */
    private fun inItView() {
        progressBar = findViewById(R.id.progress_bar)
        text_view_button = findViewById(R.id.text_view_button)
        chatNameWithText = findViewById(R.id.chatNameWithText)
        chatNametxt = findViewById(R.id.chatNametxt)


        // Find the ad-related properties in our layout.
        refresh = findViewById(R.id.btn_refresh)
        startVideoAdsMuted = findViewById(R.id.cb_start_muted)
        videoStatus = findViewById(R.id.tv_video_status)

        refresh!!.setOnClickListener { refreshAd() }
        chatNameWithText!!.text = resources.getString(R.string.private_chat)
        if (user_name != null) {
            chatNametxt!!.text = user_name
        } else {
            chatNametxt!!.text = "Unknown"
        }
        findViewById<View>(R.id.install).setOnClickListener {
        }
        if (DataController.getInstance()?.singleUserChatListDataController?.size == 0) {
            getAllChatFromDB(applicationContext, mDb, list_OfChatsFromDb, user_id, this).execute()
        } else {
            if (DataController.getInstance()?.singleUserChatListDataController?.containsKey(user_id)!!) {
                Log.e("toast_2_data", DataController.getInstance()!!.singleUserChatListDataController.toString())
                // Reuses the cached list object itself, so its old selection flags are still on it
                // and are cleared below.
                masterChatList = DataController.getInstance()?.singleUserChatListDataController?.get(user_id)!! as MutableList<MessageDetailModel>
                for (i in masterChatList.indices) {
                    masterChatList[i].isToDelete = false
                }
                setDataInAdapter()
            } else {
                Log.e("toast_3_data", DataController.getInstance()!!.singleUserChatListDataController.toString())
                getAllChatFromDB(applicationContext, mDb, list_OfChatsFromDb, user_id, this).execute()
            }
        }
    }

    var progressBar: ProgressBar? = null
    var text_view_button: TextView? = null
    /**
     * Would move the bar from its current progress to its maximum through an ObjectAnimator
     * driving "progress".
     */
    private fun completeFast(progressBar: ProgressBar) {
        ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, progressBar.max)
            .addUpdateListener { obj -> progressBar.progress = obj.animatedValue as Int }
    }

    private var chatNameWithText: TextView? = null
    private var chatNametxt: TextView? = null

    /**
     * Populates a [NativeAdView] object with data from a given [NativeAd].
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        // Set the media view.
        adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // The headline is guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        adView.mediaView!!.setMediaContent(nativeAd.mediaContent)

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            // INVISIBLE keeps the empty slot's space, so the layout does not shift between ads.
            // Only the icon uses GONE.
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
        }
        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon!!.drawable
            )
            adView.iconView!!.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        val vc = nativeAd.mediaContent!!.videoController

        // Updates the UI to say whether or not this ad has a video asset.
        if (nativeAd.mediaContent != null && nativeAd.mediaContent!!.hasVideoContent()) {
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    // Publishers should allow native ads to complete video playback before
                    // refreshing or replacing them with another ad in the same UI location.
                    refresh!!.isEnabled = true
                    // These status texts go to the videoStatus label looked up in inItView.
                    videoStatus!!.text = "Video status: Video playback has ended."
                    super.onVideoEnd()
                }
            }
        } else {
            videoStatus!!.text = "Video status: Ad does not contain a video asset."
            refresh!!.isEnabled = true
        }
    }
    private var refresh: Button? = null
    private var startVideoAdsMuted: CheckBox? = null
    private var videoStatus: TextView? = null
    private fun refreshAd() {
        // Constants.idAdShow being true turns native ads off for this screen before any request is
        // made.
        if (Constants.idAdShow) {
            return
        }
        // The button stays disabled until the load either succeeds or fails, so requests cannot
        // overlap.
        refresh!!.isEnabled = false

        val builder = AdLoader.Builder(this, resources.getString(R.string.native_ad))
        builder.forNativeAd { nativeAd -> // OnNativeAdLoadedListener implementation.
            refresh!!.isEnabled = true
            // If this callback occurs after the activity is destroyed, you must call
            // destroy and return or you may get a memory leak.
            var isDestroyed = false
            // On API levels below 17 the destroyed check is skipped, leaving only the finishing
            // and config-change checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = this@UserChatActivity.isDestroyed
            }
            // An ad that arrives after the screen has gone is destroyed and not shown.
            if (isDestroyed || isFinishing || isChangingConfigurations) {
                nativeAd.destroy()
                return@forNativeAd
            }
            // You must call destroy on old ads when you are done with them,
            // otherwise you will have a memory leak.
            if (this@UserChatActivity.nativeAd != null) {
                this@UserChatActivity.nativeAd!!.destroy()
            }
            // Kept in a field so the next successful load can destroy it before replacing it.
            this@UserChatActivity.nativeAd = nativeAd
            val frameLayout = findViewById<FrameLayout>(R.id.fl_adplaceholder)
            val adView = layoutInflater
                .inflate(R.layout.ad_unified, frameLayout, false) as NativeAdView
            populateNativeAdView(nativeAd, adView)
            // The placeholder is cleared first, so only one ad view is shown at a time.
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(startVideoAdsMuted!!.isChecked)
            .build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                refresh!!.isEnabled = true
                val error = String.format(
                    Locale.getDefault(),
                    "domain: %s, code: %d, message: %s",
                    loadAdError.domain,
                    loadAdError.code,
                    loadAdError.message
                )
                // Failures are shown to the user with the SDK's domain, code and message.
                Toast.makeText(this@UserChatActivity, "Failed to load native ad with error $error", Toast.LENGTH_SHORT)
                    .show()
            }
        }).build()
        adLoader.loadAd(AdRequest.Builder().build())
        // Runs right after the request starts, so it clears the old status before the callback
        // writes a new one.
        videoStatus!!.text = ""
    }

    /**
     * The ad now on screen, destroyed and replaced by the next successful load in refreshAd.
     */
    private var nativeAd: NativeAd? = null
}
