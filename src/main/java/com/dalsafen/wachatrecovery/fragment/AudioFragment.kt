/*
 * Shows the files in the backup folder's "WhatsApp Audio" subfolder as a three-column grid, and
 * lets the user select and delete them. getFiles lists the folder on a background thread and
 * filters the entries. It then posts them to the main thread, where savedFilesList is replaced and
 * a new MediaAdaper is attached. A scan starts when the view is created, on pull-to-refresh, on a
 * local "TAG_REFRESH_3" broadcast and when the tab becomes visible. Selection lives in each
 * ImageModel's isToSelect flag: the adapter callbacks recount it to toggle the menu items, and
 * onClickYes deletes the selected files. The options menu must exist before those callbacks run,
 * because they dereference menuItem and parent with !!.
 */
package com.dalsafen.wachatrecovery.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalsafen.wachatrecovery.Interfaces.ClickOnDialog
import com.dalsafen.wachatrecovery.Interfaces.ImageInterface
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.MediaAdaper
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.ui.HomeActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils

import java.io.File
import java.util.Arrays

class AudioFragment : Fragment(), ImageInterface, ClickOnDialog {
    /**
     * Set in onCreateOptionsMenu so the selection callbacks can show, hide and retitle the
     * select_all and delete items.
     */
    var menuItem: Menu? = null
    /**
     * Layout inside the select_all action view, shown only while at least one item is selected.
     */
    var parent: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var filesAdapter: MediaAdaper? = null
    private var progressBar: ProgressBar? = null
    private var no_files_found: TextView? = null
    /**
     * Backing list handed to the adapter, so it must only be changed on the main thread;
     * background scans post their results instead of touching it.
     */
    private val savedFilesList: ArrayList<ImageModel> = ArrayList()
    /**
     * Uses the Looper of the thread that creates the fragment, so runnables posted from the scan
     * thread run on that thread.
     */
    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu is never called and menuItem and parent stay null.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_voice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            recyclerView = view.findViewById(R.id.recycleViewFiles)
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutFiles)
            progressBar = view.findViewById(R.id.progressBar)
            no_files_found = view.findViewById(R.id.no_files_found)
            // A VmPolicy built with no detections replaces whatever VM policy was set, turning its
            // checks off for the process.
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            // Registered once per view and removed in onDestroyView, so the broadcast rescans only
            // while the view exists.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver((myReceiver), IntentFilter("TAG_REFRESH_3"))

            swipeRefreshLayout!!.setColorSchemeColors(
                ContextCompat.getColor(requireActivity(), android.R.color.holo_orange_dark),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark),
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_blue_dark)

            )
            // Spinner is cleared by the last runnable that getFiles posts, not here.
            swipeRefreshLayout!!.setOnRefreshListener {
                Utils.callingServiceClass(requireActivity())

                getFiles(requireActivity())

            }
            recyclerView?.setHasFixedSize(true)
            recyclerView?.layoutManager = GridLayoutManager(activity, 3)
            recyclerView?.setNestedScrollingEnabled(false)
            recyclerView?.setHasFixedSize(true)
            // canScrollVertically(-1) is true while the grid is not at its top. Disabling the
            // refresh layout then lets a downward drag scroll the grid instead of starting a
            // refresh.
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (recyclerView.canScrollVertically(-1)) {
                        swipeRefreshLayout!!.isEnabled = false
                    } else {
                        swipeRefreshLayout!!.isEnabled = true
                    }
                }
            })
            // Clears the shared selection flag before the first scan of this view.
            Constants.isMediaSelected = false
            Utils.callingServiceClass(requireActivity())
            getFiles(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(myReceiver)
    }


    /**
     * context is cast to HomeActivity when the adapter is built, so callers must pass that
     * activity.
     */
    fun getFiles(context: Context) {
        try {
            val file =
                File(Utils.backupFolderPath(requireContext())+ File.separator.toString() + "WhatsApp Audio")
            // From Android 10 on, the folder is listed even when it does not seem to exist
            if (!file.exists() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                no_files_found!!.visibility = View.VISIBLE

                progressBar!!.visibility = View.GONE

            } else {
                no_files_found!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
                // The listing runs off the main thread; every view change inside it goes through
                // handler.
                Thread {
                    val listFiles: Array<File?>?
                    listFiles =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) file.listFiles() else file.listFiles()
                    // Swipe, broadcast and tab visibility all call getFiles, so each scan fills
                    // its own list, which replaces the shown one on the main thread.
                    val found = ArrayList<ImageModel>()
                    // listFiles returns null when the path is not a readable directory; both null
                    // and an empty array take the no-files branch.
                    if (listFiles != null && listFiles.size > 0) {
                        // File ordering compares abstract pathnames, so the array ends up sorted
                        // by path.
                        Arrays.sort(listFiles)
                        // Walking from the last index reverses that order, e.g. sorted a, b, c are
                        // added as c, b, a.
                        var a = listFiles.size - 1
                        while (a >= 0) {
                            // The "Sent" and "Private" tests match anywhere in the full path,
                            // case-sensitively, so a parent directory with either word hides
                            // everything below it.
                            if (!listFiles[a]!!.path.endsWith(".nomedia") &&listFiles[a]!!.path.contains("Sent") == false && listFiles[a]!!.path.contains("Private") == false) {
                                var singleAudioModel = ImageModel(
                                    listFiles[a]!!,
                                    listFiles[a]!!.name,
                                    listFiles[a]!!.absolutePath,
                                    false,
                                    false)

                                found.add(singleAudioModel)
                            }
                            a--
                        }
                        handler.post {
                            savedFilesList.clear()
                            savedFilesList.addAll(found)
                            // A new adapter is made per scan. Inside the thread lambda, this is
                            // still the fragment, passed as the ImageInterface callback.
                            filesAdapter = MediaAdaper(
                                context as HomeActivity,
                                savedFilesList,
                                this,
                                3)
                            recyclerView!!.adapter = filesAdapter
                            filesAdapter!!.notifyDataSetChanged()
                            progressBar!!.visibility = View.GONE

                        }
                    } else {
                        // Clearing the list and notifying any existing adapter removes stale
                        // entries when the folder has become empty.
                        handler.post {
                            savedFilesList.clear()
                            filesAdapter?.notifyDataSetChanged()
                            progressBar!!.visibility = View.GONE
                            no_files_found!!.visibility = View.VISIBLE
                        }
                    }
                    // Handler runs posts in order, so the spinner stops only after the list or
                    // empty-state update above has been applied.
                    handler.post { swipeRefreshLayout!!.isRefreshing = false }
                }.start()
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * menu.clear drops items contributed by others so only this fragment's menu shows. The menu is
     * kept for the selection callbacks.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        menuItem = menu
        inflater.inflate(R.menu.fragment_menu, menu)

        val selectAll = menu.findItem(R.id.select_all)
        val rootView: View? = selectAll.actionView

        val app_bar_search = menu.findItem(R.id.app_bar_search)
        app_bar_search.isVisible = false

        // Tapping the action view marks every item selected. It refreshes the grid but leaves menu
        // visibility and title unchanged.
        parent = rootView!!.findViewById(R.id.parent) as LinearLayout
        parent!!.setOnClickListener {
            for (item in savedFilesList) {
                item.isToSelect = true
            }
            filesAdapter!!.notifyDataSetChanged()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.select_all->{

                // The toggle depends on the literal title. A title that is neither "Select All"
                // nor "Unselect All" makes this item do nothing.
                if(item.title!!.equals("Select All")){
                    item.title = "Unselect All"
                    for (items in savedFilesList) {
                        items.isToSelect = true
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = true
                    filesAdapter!!.notifyDataSetChanged()
                } else if (item.title!!.equals("Unselect All")) {

                    item.title = "Select All"

                    for (items in savedFilesList) {
                        items.isToSelect = false

                    }
                    menuItem!!.findItem(R.id.delete).isVisible = false
                    Constants.isMediaSelected=false
                    filesAdapter!!.notifyDataSetChanged()


                }
            }
            R.id.delete -> {
                // The fragment is passed as the ClickOnDialog listener, so confirming the dialog
                // calls onClickYes.
                Utils.alertDialogForDeleteData(requireContext(), this, getString (R.string.erase_files), getString(R.string.st_delete),getString(R.string.st_cancel))

            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Called by the adapter when an item's selection changes; uri is not used here.
     */
    override fun onClick(uri: String) {
        try {
            menuItem!!.findItem(R.id.select_all).isVisible = true
            // The loop stops once count reaches 2, because only zero versus non-zero decides
            // visibility. The debug toast therefore shows at most 2.
            var count = 0
            for (items in savedFilesList) {
                if (items.isToSelect) {
                    if (++count > 1) {
                        break
                    }
                }
            }
            if (Constants.isDebug) {
                Toast.makeText(context, "$count", Toast.LENGTH_SHORT).show()
            }
            if (count > 0) {
                menuItem!!.findItem(R.id.select_all).isVisible = true
                menuItem!!.findItem(R.id.delete).isVisible = true
                parent!!.visibility = View.VISIBLE

            } else {
                menuItem!!.findItem(R.id.select_all).isVisible = false
                menuItem!!.findItem(R.id.delete).isVisible = false
                parent!!.visibility = View.GONE
                Constants.isMediaSelected = false
            }
            // A full count is needed to compare with the list size.
            var selected_count=0
            for(i in 0..savedFilesList.size-1){
                if(savedFilesList[i].isToSelect){
                    selected_count++
                }
            }

            Log.e("selected_count","$selected_count --- ${savedFilesList.size}")
            // E.g. 5 of 5 selected gives "Unselect All" and 3 of 5 gives "Select All". An empty
            // list gives 0 == 0, so "Unselect All".
            if(selected_count==savedFilesList.size){
                menuItem!!.findItem(R.id.select_all).title="Unselect All"

            }else{
                menuItem!!.findItem(R.id.select_all).title="Select All"

            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("image_list_", e.message!!)
        }

    }

    /**
     * Same visibility and title logic as onClick; isClick is not read.
     */
    override fun onCellClickListener(isClick: Boolean) {
        menuItem!!.findItem(R.id.select_all).isVisible = true
        var count = 0
        for (items in savedFilesList) {
            if (items.isToSelect) {
                if (++count > 1) {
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
            Constants.isMediaSelected = false
        }
        var selected_count=0
            for(i in 0..savedFilesList.size-1){
                if(savedFilesList[i].isToSelect){
                    selected_count++
                }
            }

        Log.e("selected_count","$selected_count --- ${savedFilesList.size}")
            if(selected_count==savedFilesList.size){
                menuItem!!.findItem(R.id.select_all).title="Unselect All"

            }else{
                menuItem!!.findItem(R.id.select_all).title="Select All"

            }
    }

    override fun onClickYes(b: Boolean) {

        // Iterating from the end keeps removeAt from shifting entries still to be visited. With
        // size 4 and indices 1 and 3 selected, index 3 goes first, so index 1 still points at the
        // right item.
        var a = savedFilesList.size - 1

        while (a >= 0) {
            if(savedFilesList[a].isToSelect){
                // The entry is removed from the list whether or not the file was actually deleted.
                deleteFiles(savedFilesList[a].file!!.absolutePath)
                savedFilesList.removeAt(a)
            }
            a--
        }

        // After deletion nothing is selected, so both menu items and the select-all layout are
        // hidden.
        filesAdapter!!.notifyDataSetChanged()
        Constants.isMediaSelected=false
        menuItem!!.findItem(R.id.select_all).isVisible = false
        menuItem!!.findItem(R.id.delete).isVisible = false
        parent!!.visibility = View.GONE
        // Switches to the empty state only when every entry was deleted.
        if(savedFilesList.size==0){
            recyclerView!!.visibility=View.GONE
            no_files_found!!.visibility=View.VISIBLE
        }

    }
    /**
     * Does nothing if the path no longer exists. The result of delete is only printed in debug
     * builds.
     */
    fun deleteFiles(uri: String){
        val fdelete = File(uri)
        if (fdelete.exists()) {
            if(fdelete.delete()) {
                if(Constants.isDebug)println("file Deleted :" + uri)
            } else {
                if(Constants.isDebug)println("file not Deleted :" + uri)
            }
        }
    }
    private val myReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(arg0: Context?, arg1: Intent?) {
            try {
                // requireActivity throws if the fragment is detached; the catch keeps that from
                // escaping onReceive.
                getFiles(requireActivity())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
    /**
     * The pager can call this before the view exists. The null view fields then make getFiles
     * throw, and its own catch absorbs that.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Here when the view is visible to user
            try {
                Log.e("onClickWhichTab","${Constants.onClickOnTab}")
                // Dropping the old entries and selection first means a tab switch never shows
                // stale selections while the rescan runs.
                if(savedFilesList.size>0) {
                  Constants.isMediaSelected=false
                    savedFilesList.clear()
                    filesAdapter?.notifyDataSetChanged()
                }
                getFiles(requireActivity())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
