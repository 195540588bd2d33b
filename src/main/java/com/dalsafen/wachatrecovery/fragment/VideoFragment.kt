/*
 * Shows the video files found in the "WhatsApp Video" subfolder of the backup folder in a
 * three-column grid, and lets the user select and delete them. Setup in onViewCreated wires the
 * views, registers a local broadcast receiver and starts the first scan; swipe-to-refresh, the
 * receiver, becoming visible and refreshData all rescan through getFiles. getFiles lists the
 * folder on a background thread and posts the result to the main thread, where savedFilesList and
 * a new MediaAdaper replace what was shown. Selection state lives in each model's isToSelect flag
 * and in Constants.isMediaSelected, and onClick, the menu handlers and onClickYes each read and
 * update it along with the delete and select-all menu items.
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
import com.dalsafen.wachatrecovery.Interfaces.Refreshable
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.MediaAdaper
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.ui.HomeActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.File
import java.util.Arrays

class VideoFragment : Fragment(), ImageInterface, ClickOnDialog, Refreshable {
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Backing list for the adapter; it is only changed on the main thread, with background scans
     * handing over a fresh list through handler.
     */
    private val savedFilesList = ArrayList<ImageModel>()
    private var filesAdapter: MediaAdaper? = null
    var parent: LinearLayout? = null
    /**
     * Created with the fragment, so the blocks posted by the scan thread run on the thread that
     * built the fragment, in the order they were posted.
     */
    private val handler = Handler()
    /**
     * Kept from onCreateOptionsMenu; onClick, onOptionsItemSelected and onClickYes use it to show
     * or hide the delete and select-all items.
     */
    var menuItem: Menu? = null
    private var no_files_found: TextView? = null
    private var progressBar: ProgressBar? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_wa_image, container, false!!)!!
        Log.e("click_tab", "Video")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            recyclerView = view.findViewById(R.id.recycleViewFiles)!!
            swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFiles)!!
            progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
            no_files_found = view.findViewById<TextView>(R.id.no_files_found)
            // A VM policy built from an empty builder enables no checks and replaces whatever VM
            // policy the process had before.
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            // Registered once for each created view and unregistered in onDestroyView, so a
            // "TAG_REFRESH_2" broadcast triggers a rescan only while the view exists.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(myReceiver, IntentFilter("TAG_REFRESH_2"))
            swipeRefreshLayout!!.setColorSchemeColors(
                    ContextCompat.getColor(requireActivity(), android.R.color.holo_orange_dark),
                    ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark),
                    ContextCompat.getColor(requireActivity(), R.color.colorPrimary),
                    ContextCompat.getColor(requireActivity(), android.R.color.holo_blue_dark))
            swipeRefreshLayout!!.setOnRefreshListener {
                Utils.callingServiceClass(requireActivity())
                getFiles(requireActivity())
            }
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.layoutManager = GridLayoutManager(getActivity(), 3)
            Utils.callingServiceClass(requireActivity())
            getFiles(requireActivity())
            recyclerView!!.isNestedScrollingEnabled = false
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(-1) is true when the grid is not at its top, so the
                    // pull-to-refresh gesture only works from the top of the grid.
                    if (recyclerView.canScrollVertically(-1)) {
                        swipeRefreshLayout!!.isEnabled = false
                    } else {
                        swipeRefreshLayout!!.isEnabled = true
                    }
                }
            })
            // Starts each new view with no selection recorded.
            Constants.isMediaSelected = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(myReceiver)
    }

    private val myReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (requireActivity() != null) {
                    getFiles(requireActivity())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The scan runs off the main thread, while every view change happens in blocks posted to
     * handler, so the spinner stops only after the list or the empty message is in place.
     */
    private fun getFiles(context: Context) {

        try {
            // Builds the path as the backup folder path, a separator and "WhatsApp Video".
            var file = File(Utils.backupFolderPath(requireContext()) + "" + File.separator + "WhatsApp Video")
            if (file.exists()) {
                no_files_found!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
                Thread {
                    var files: Array<File>? = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        files = file.listFiles()
                    } else {
                        files = file.listFiles()
                    }
                    // Each scan fills its own list, which replaces the shown one on the main thread.
                    val found = ArrayList<ImageModel>()
                    if (files != null && files.size > 0) {
                        // File ordering compares path strings, and the loop below walks backwards,
                        // so the grid shows files in descending path order, e.g. c.mp4, b.mp4,
                        // a.mp4.
                        Arrays.sort(files)
                        for (i in files.indices.reversed()) {
                            // The "Sent" and "Private" checks match anywhere in the full path, not
                            // just in the file name, and ".nomedia" marker files are skipped.
                            if (!files[i].path.endsWith(".nomedia") && !files[i].path.contains("Sent") && !files[i].path.contains("Private")) {
                                val model = ImageModel(files[i], files[i].name, files[i].absolutePath, false, false)
                                found.add(model)
                            }
                        }
                        handler.post {
                            savedFilesList.clear()
                            savedFilesList.addAll(found)
                            // Requires the host activity to be HomeActivity; this cast runs inside
                            // the posted block, so getFiles' try/catch does not cover it.
                            filesAdapter = MediaAdaper(context as HomeActivity, savedFilesList, this@VideoFragment, 2)
                            recyclerView!!.adapter = filesAdapter
                            filesAdapter!!.notifyDataSetChanged()
                            progressBar!!.visibility = View.GONE
                        }
                        // When every file was filtered out, the block above installs an empty
                        // adapter first and this block then shows the no-files text.
                        if (found.size == 0) {
                            handler.post {
                                progressBar!!.visibility = View.GONE
                                no_files_found!!.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // Reached when listFiles returns null or an empty array; the old entries
                        // are dropped and the empty message is shown.
                        handler.post {
                            savedFilesList.clear()
                            filesAdapter?.notifyDataSetChanged()
                            progressBar!!.visibility = View.GONE
                            no_files_found!!.visibility = View.VISIBLE
                        }
                    }
                    // Posted last, so the refresh indicator stops after the list or message update
                    // has run.
                    handler.post { swipeRefreshLayout!!.isRefreshing = false }
                }.start()
            } else {
                no_files_found!!.visibility = View.VISIBLE
                progressBar!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items other fragments may have added, so only this fragment's menu shows.
        menu.clear()
        menuItem = menu
        inflater.inflate(R.menu.fragment_menu, menu)
        val item = menu.findItem(R.id.select_all)
        val actionView = item.actionView
        val searchItem = menu.findItem(R.id.app_bar_search)
        searchItem.isVisible = false
        val view: View = actionView!!
        // The select-all action view holds this layout; onClick and onClickYes toggle its
        // visibility.
        parent = view.findViewById(R.id.parent)
        // Tapping it marks every entry as selected, but it leaves the item title and the delete
        // item's visibility unchanged.
        parent!!.setOnClickListener {
            for (i in 0 until savedFilesList.size) {
                savedFilesList.get(i).isToSelect = true
            }
            filesAdapter!!.notifyDataSetChanged()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            R.id.delete -> {
                Utils.alertDialogForDeleteData(
                        requireContext(),
                        this,
                        getString(R.string.erase_files),
                        getString(R.string.st_delete),
                        getString(R.string.st_cancel))
            }
            // The item title doubles as the toggle state: "Select All" selects everything and
            // shows delete, while "Unselect All" clears every flag and hides delete.
            R.id.select_all -> if (item.title!! == "Select All") {
                item.title = "Unselect All"
                for (i in 0 until savedFilesList.size) {
                    savedFilesList.get(i).isToSelect = true
                }
                menuItem!!.findItem(R.id.delete).isVisible = true
                filesAdapter!!.notifyDataSetChanged()
            } else if (item.title!! == "Unselect All") {
                item.title = "Select All"
                for (i in 0 until savedFilesList.size) {
                    savedFilesList.get(i).isToSelect = false
                }
                menuItem!!.findItem(R.id.delete).isVisible = false
                Constants.isMediaSelected = false
                filesAdapter!!.notifyDataSetChanged()
            }
            else -> {
                // Items this fragment does not handle go to the superclass, and its result is
                // returned.
                handled = super.onOptionsItemSelected(item)
                return handled
            }
        }
        return handled
    }

    /**
     * Recomputes the menu state from the isToSelect flags each time the selection changes.
     */
    override fun onClick(uri: String) {
        try {
            menuItem!!.findItem(R.id.select_all).isVisible = true
            // The loop stops once two are found, so checkedCount is 0, 1 or 2 and the toast shows
            // that value; the branch below only needs to know whether it is above zero.
            var checkedCount = 0
            for (i in 0 until savedFilesList.size) {
                if (savedFilesList.get(i).isToSelect) {
                    checkedCount = checkedCount + 1
                    if (checkedCount > 1) {
                        break
                    }
                }
            }
            Toast.makeText(getContext(), "" + checkedCount, Toast.LENGTH_SHORT).show()
            if (checkedCount > 0) {
                menuItem!!.findItem(R.id.select_all).setVisible(true)
                menuItem!!.findItem(R.id.delete).setVisible(true)
                parent!!.setVisibility(View.VISIBLE)
            } else {
                menuItem!!.findItem(R.id.select_all).setVisible(false)
                menuItem!!.findItem(R.id.delete).setVisible(false)
                parent!!.setVisibility(View.GONE)
                Constants.isMediaSelected = false
            }

            //count selected items
            var selectedCount = 0
            for (i in 0 until savedFilesList.size) {
                if (savedFilesList[i].isToSelect) selectedCount++
            }

            //print selected items count
            if (Constants.isDebug)
                Log.e("selected_count", "${selectedCount} --- ${savedFilesList.size}")
            // With 5 entries and 5 selected the title becomes "Unselect All", and with 3 selected
            // it becomes "Select All"; an empty list gives 0 == 0 and also "Unselect All".
            if (selectedCount == savedFilesList.size) {
                menuItem!!.findItem(R.id.select_all).title = "Unselect All"
            } else {
                menuItem!!.findItem(R.id.select_all).title = "Select All"
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.e("image_list_", e.message!!)
        }
    }

    /**
     * Called when the delete dialog is confirmed; it deletes every selected file and resets the
     * menu and selection state.
     */
    override fun onClickYes(isClick: Boolean) {
        // Walking from the end means removeAt(i) never shifts an index not yet visited: with [a,
        // b, c] and a and c selected, c goes at i=2, b stays, and a goes at i=0, leaving [b].
        for (i in savedFilesList.size - 1 downTo 0) {
            val status = savedFilesList.get(i)
            if (status.isToSelect) {
                deleteFiles(status.file!!.absolutePath)
                // The entry is removed whether or not the file was actually deleted, because
                // deleteFiles reports nothing back.
                savedFilesList.removeAt(i)
            }
        }
        filesAdapter!!.notifyDataSetChanged()
        Constants.isMediaSelected = false
        menuItem!!.findItem(R.id.select_all).isVisible = false
        menuItem!!.findItem(R.id.delete).isVisible = false
        parent!!.visibility = View.GONE
        if (savedFilesList.size == 0) {
            recyclerView!!.visibility = View.GONE
            no_files_found!!.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the path no longer exists; the outcome of delete() is only printed when
     * Constants.isDebug is set.
     */
    fun deleteFiles(uri: String) {
        val fdelete = File(uri)
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                if (Constants.isDebug)
                    println("file Deleted :$uri")
            } else {
                if (Constants.isDebug)
                    println("file not Deleted :$uri")
            }
        }
    }

    /**
     * Each time the tab becomes visible, the current list and selection are dropped before a full
     * rescan.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                Log.e("onClickWhichTab", "" + Constants.onClickOnTab)
                if (savedFilesList.size > 0) {
                    Constants.isMediaSelected = false
                    savedFilesList.clear()
                    filesAdapter?.notifyDataSetChanged()
                }
                getFiles(requireActivity())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun refreshData() {
        getFiles(requireActivity())
    }

    /**
     * Intentionally left empty; this fragment takes no action for this callback.
     */
    override fun onCellClickListener(isClick: Boolean) {
    }
}
