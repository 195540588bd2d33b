/*
 * Lists image files from a "WhatsApp Images" folder under the backup path in a three-column grid
 * and lets the user select and delete them. Each read of the `files` property starts a background
 * thread that lists and filters the folder, then posts the results to a main-thread handler, which
 * replaces savedFilesList and rebuilds the MediaAdaper. Scans start when the view is created, on
 * pull-to-refresh, on a "TAG_REFRESH_1" local broadcast, and when the tab becomes visible.
 * Selection lives in each ImageModel's isToSelect flag, and onClick keeps the select-all and
 * delete menu items in step with it. onClickYes deletes the flagged files once the dialog is
 * confirmed, and both onClick and onClickYes need the options menu to have been created first.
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
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.RecyclerViewTouchListener
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.File
import java.util.Arrays

/**
 * Adapter taps arrive through onClick, and the delete dialog's answer arrives through onClickYes,
 * both overrides of the implemented interfaces.
 */
class WAImageFragment : Fragment(), ImageInterface, ClickOnDialog {
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    /**
     * This is the list the adapter shows, and only main-thread code changes it. The scan thread
     * builds its own list and posts the swap.
     */
    private val savedFilesList = ArrayList<ImageModel>()
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var filesAdapter: MediaAdaper? = null
    /**
     * Assigned in the init block below. Posts from the scan thread run on the Looper of the thread
     * that constructed the fragment.
     */
    private val handler: Handler
    private var no_files_found: TextView? = null
    var parent: LinearLayout? = null
    /**
     * Holds the whole Menu, not a single item. It stays null until onCreateOptionsMenu runs, and
     * onClick, onClickYes and the select-all branch all dereference it.
     */
    var menuItem: Menu? = null
    private val myReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Reading the property starts a new background scan, so any broadcast with the
                // refresh action reloads the grid.
                files
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_wa_image, container, false)
        if (Constants.isDebug) Log.e("click_tab", "Image")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            recyclerView = view.findViewById(R.id.recycleViewFiles)
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutFiles)
            progressBar = view.findViewById(R.id.progressBar)
            no_files_found = view.findViewById(R.id.no_files_found)

            // A builder with nothing enabled replaces the process-wide VM policy with one that
            // checks nothing.
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())

            // The registration is matched by the unregister in onDestroyView, so each recreated
            // view registers again.
            LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(myReceiver, IntentFilter("TAG_REFRESH_1"))
            swipeRefreshLayout!!.setColorSchemeColors(
                ContextCompat.getColor(
                    requireActivity(), android.R.color.holo_orange_dark
                ), ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark),
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary),
                ContextCompat.getColor(
                    requireActivity(), android.R.color.holo_blue_dark
                )
            )
            swipeRefreshLayout!!.setOnRefreshListener {
                // Freezes layout passes on the grid before the refresh starts the service call and
                // a new scan.
                recyclerView!!.isLayoutFrozen = true
                Utils.callingServiceClass(requireActivity())
                files
            }
            recyclerView!!.setHasFixedSize(true)
            // Three columns; setHasFixedSize is set twice with the same value, which is harmless.
            recyclerView!!.layoutManager = GridLayoutManager(activity, 3)
            recyclerView!!.setOnTouchListener(RecyclerViewTouchListener())
            Utils.callingServiceClass(requireActivity())
            // The first scan runs here, right after the service call, so the grid fills without
            // user action.
            files
            recyclerView!!.isNestedScrollingEnabled = false
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(-1) is true whenever the list is not at its top.
                    // Pull-to-refresh is turned off then, so a downward drag scrolls the grid
                    // instead of reloading it.
                    if (recyclerView.canScrollVertically(-1)) {
                        swipeRefreshLayout!!.isEnabled = false
                    } else {
                        swipeRefreshLayout!!.isEnabled = true
                    }
                }
            })
            // Each new view starts with no media selection recorded in the shared Constants flag.
            Constants.isMediaSelected = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops broadcast-driven scans once the views they would touch are gone.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(myReceiver)
    }

    /**
     * A Unit property used as a call: each read runs this getter and starts a scan. Any exception
     * thrown while setting it up, including a null view from !!, is caught and printed.
     */
    private val files: Unit
        private get() {
            try {
                val file = File(
                    Utils.backupFolderPath(requireContext())
                        .toString() + File.separator + "WhatsApp Images"
                )
                // Below Android Q a missing folder ends the scan at once with the empty message.
                // On Q and later it falls through, listFiles on the missing folder returns null,
                // and the thread takes the empty branch.
                if (!file.exists()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        no_files_found!!.visibility = View.VISIBLE
                        progressBar!!.visibility = View.GONE
                        return
                    }
                }
                no_files_found!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
                // A new thread is started on every call, so overlapping scans can run. Each posts
                // a full replacement, so the last one to post wins.
                val thread = Thread {
                    var files: Array<File>? = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        files = file.listFiles()
                    } else {
                        files = file.listFiles()
                    }
                    // Each scan fills its own list; the shown list is replaced on the main thread.
                    val found = ArrayList<ImageModel>()
                    // Arrays.sort orders File objects by path name, and the loop walks from the
                    // end, so the list comes out in descending name order, for example c.jpg,
                    // b.jpg, a.jpg.
                    if (files != null && files!!.isNotEmpty()) {
                        Arrays.sort(files)
                        var i = files!!.size - 1
                        while (i >= 0) {
                            // The ".nomedia" marker is skipped. Any path containing "Sent" or
                            // "Private" anywhere, including a folder name, is left out as well.
                            if (!files!![i].path.endsWith(".nomedia")) {
                                if (!files!![i].path.contains("Sent")) {
                                    if (!files!![i].path.contains("Private")) {
                                        var model = ImageModel(
                                            files!![i], files!![i].name, files!![i].absolutePath, false, false
                                        )
                                        found.add(model)
                                        DataController.getInstance()!!.allImagesDataController.addAll(found)
                                    }
                                }
                            }
                            i--
                        }
                        // The swap runs on the handler's thread, so the adapter never sees a list
                        // the scan thread is still changing.
                        handler.post {
                            savedFilesList.clear()
                            savedFilesList.addAll(found)
                            setDataOnAdapter(savedFilesList)
                        }
                        // For a folder holding only skipped files, found is empty. This post comes
                        // after the swap above, so the empty message ends up shown.
                        if (found.size == 0) {
                            handler.post {
                                progressBar!!.visibility = View.GONE
                                no_files_found!!.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // Runs when the listing is null or empty: the grid is emptied and the
                        // empty message shown.
                        handler.post {
                            savedFilesList.clear()
                            filesAdapter?.notifyDataSetChanged()
                            progressBar!!.visibility = View.GONE
                            no_files_found!!.visibility = View.VISIBLE
                        }
                    }
                    // Handler posts run in posting order, so the refresh spinner stops only after
                    // the list and visibility updates above.
                    handler.post { swipeRefreshLayout!!.isRefreshing = false }
                }
                thread.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * Copies the shared DataController image list into savedFilesList and rebinds the grid. If
     * that list is empty, get(0) throws, and the catch below logs the error with the list still
     * cleared.
     */
    private fun imagesLoadThroughDataController() {
        try {
            Log.e("load_data_step_1", "load_data_step_1")
            savedFilesList!!.clear()
            Log.e(
                "load_data_step_2",
                java.lang.String.valueOf((DataController.getInstance()!!.allImagesDataController.get(0) as ImageModel).isToSelect)
            )
            savedFilesList!!.addAll(DataController.getInstance()!!.allImagesDataController)
            Log.e("load_data_step_3", savedFilesList!![0].isToSelect.toString())
            setDataOnAdapter(savedFilesList)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            if (Constants.isDebug) Log.e("error_message_1", ignored.message!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first keeps items from another fragment's menu out of this one before
        // fragment_menu is inflated.
        menu.clear()
        menuItem = menu
        menuInflater.inflate(R.menu.fragment_menu, menu)

        val selectAllItem = menu.findItem(R.id.select_all)
        val view = selectAllItem.actionView
        val searchItem = menu.findItem(R.id.app_bar_search)
        searchItem.isVisible = false

        // The select_all item's action view holds the parent layout, and onClick and onClickYes
        // show or hide it.
        parent = view!!.findViewById(R.id.parent)
        // Tapping the action view flags every item as selected and redraws. Unlike the menu
        // branch, it does not change the title or the delete item.
        parent!!.setOnClickListener {
            (0 until savedFilesList!!.size).forEach {
                savedFilesList!![it].isToSelect = true
            }
            filesAdapter!!.notifyDataSetChanged()
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.delete -> {
                Utils.alertDialogForDeleteData(
                    requireContext(),
                    this,
                    getString(R.string.erase_files),
                    getString(R.string.st_delete),
                    getString(R.string.st_cancel)
                )
                true
            }
            R.id.select_all -> {
                // The toggle relies on the title being exactly one of these two English strings,
                // and onClick rewrites it to match the current selection. A title with any other
                // text falls through both branches and changes nothing.
                if (item.title!!.equals("Select All")) {
                    item.title = "Unselect All"
                    (0 until savedFilesList!!.size).forEach {
                        savedFilesList!![it].isToSelect = true
                    }
                    // Delete only appears once something is selected. Unselecting everything hides
                    // it again and clears Constants.isMediaSelected.
                    menuItem!!.findItem(R.id.delete).isVisible = true
                    filesAdapter!!.notifyDataSetChanged()
                } else if (item.title!!.equals("Unselect All")) {
                    item.title = "Select All"
                    (0 until savedFilesList!!.size).forEach {
                        savedFilesList!![it].isToSelect = false
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = false
                    Constants.isMediaSelected = false
                    filesAdapter!!.notifyDataSetChanged()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }


    }

    private fun setDataOnAdapter(getImagesFromPath: ArrayList<ImageModel>) {
        try {
            if (Constants.isDebug) Log.e("error_message_", getImagesFromPath[0].isToSelect.toString())
            // Detaching the old adapter first makes the grid drop its views, so a new MediaAdaper
            // is built over savedFilesList. The getImagesFromPath argument is read only for the
            // debug log.
            recyclerView!!.adapter = null
            filesAdapter = MediaAdaper(requireActivity(), savedFilesList, this, 1)
            recyclerView!!.adapter = filesAdapter
            filesAdapter!!.notifyDataSetChanged()
            progressBar!!.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cell clicks need no handling in this fragment.
     */
    override fun onCellClickListener(isClick: Boolean) {

    }

    override fun onClick(uri: String) {
        try {
            menuItem!!.findItem(R.id.select_all).isVisible = true
            // This loop stops once the count passes 1. Only whether anything is selected matters
            // for the visibility choice below.
            var selectedByDefault = 0
            for (ii in 0 until savedFilesList!!.size) {
                if (savedFilesList!![ii].isToSelect) {
                    selectedByDefault++
                    if (selectedByDefault > 1) {
                        break
                    }
                }
            }

            if (Constants.isDebug) Toast.makeText(
                context,
                "" + selectedByDefault,
                Toast.LENGTH_SHORT
            ).show()

            // With at least one item flagged, select-all, delete and the action view are shown.
            // With none, they are all hidden and the shared selection flag is cleared.
            if (selectedByDefault > 0) {
                menuItem!!.findItem(R.id.select_all).isVisible = true
                menuItem!!.findItem(R.id.delete).isVisible = true
                parent!!.visibility = View.VISIBLE
            } else {
                menuItem!!.findItem(R.id.select_all).isVisible = false
                menuItem!!.findItem(R.id.delete).isVisible = false
                parent!!.visibility = View.GONE
                Constants.isMediaSelected = false
            }
            // A full count decides the toggle title: with 5 items and all 5 flagged it becomes
            // "Unselect All", while 4 of 5 gives "Select All".
            var selectedCount = 0
            for (i in 0 until savedFilesList!!.size) {
                if (savedFilesList!![i].isToSelect) {
                    selectedCount++
                }
            }
            Log.e("selected_count", "" + selectedCount + " --- " + savedFilesList!!.size)
            if (selectedCount == savedFilesList!!.size) {
                menuItem!!.findItem(R.id.select_all).title = "Unselect All"
            } else {
                menuItem!!.findItem(R.id.select_all).title = "Select All"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) Log.e("image_list_", e.message!!)
        }
    }

    //click on Yes on item for delete
    override fun onClickYes(yesOrNot: Boolean) {
        if (Constants.isDebug) Log.e("get_path_long_0_0", yesOrNot.toString())

        // Walking backward keeps removeAt from shifting indices not yet visited. With items 1 and
        // 3 flagged, index 3 is removed first and index 1 still points at the right item.
        for (i in savedFilesList!!.size - 1 downTo 0) {
            if (savedFilesList!![i].isToSelect) {
                val path = (savedFilesList!![i].file!!).absolutePath
                deleteFiles(path)
                // The item leaves the list whether or not the file delete succeeded.
                savedFilesList!!.removeAt(i)
            }
        }
        // Afterward the selection UI is reset, and an emptied list swaps the grid for the empty
        // message.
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

    fun deleteFiles(uri: String) {
        val fileStatus = File(uri)
        // File.delete reports failure as false rather than throwing. The result is only printed,
        // and only when debugging.
        if (fileStatus.delete()) {
            if (Constants.isDebug) System.out.println("file Deleted :$uri")
        } else {
            if (Constants.isDebug) System.out.println("file not Deleted :$uri")
        }
    }

    /**
     * Used by tab-paging adapters to say when this page is shown. Becoming visible clears any
     * selection and list and rescans the folder.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Log.e("onClickWhichTab", Constants.onClickOnTab.toString())

        if (isVisibleToUser) {
            try {
                if (Constants.isDebug)
                    Log.e("onClickWhichTab", Constants.onClickOnTab.toString())

                if (savedFilesList.size > 0) {
                    Constants.isMediaSelected = false
                    savedFilesList.clear()
                    filesAdapter?.notifyDataSetChanged()
                }
                // If this runs before the views are bound, the !! inside the files getter throws
                // and is caught there, so nothing is shown until the next scan.
                files
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }

    init {
        handler = Handler()
    }
}
