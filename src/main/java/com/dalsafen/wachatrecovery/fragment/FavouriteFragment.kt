/*
 * Shows the user's favourite media files as a three-column grid, built from DataController's
 * favourite list after Util.getSerializedObject has been called. The list is reloaded when the
 * view is created, on swipe-to-refresh, on a local broadcast with action "TAG_REFRESH_7", whenever
 * the tab becomes visible, and through refreshData. Selection is kept as the isToSelect flag on
 * each ImageModel in savedFilesList, the same list handed to every new MediaAdaper. onClick
 * recounts those flags to show or hide the select-all and delete menu items, and onClickYes
 * deletes every flagged file from disk and from the list. Both dereference menuItem and parent, so
 * they rely on onCreateOptionsMenu having run first.
 */
package com.dalsafen.wachatrecovery.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Environment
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
import com.dalsafen.wachatrecovery.Util
import com.dalsafen.wachatrecovery.adapter.MediaAdaper
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.ui.HomeActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.Utils

import java.io.File
import java.util.Arrays

class FavouriteFragment : Fragment(), ImageInterface, ClickOnDialog, Refreshable {
    private var filesAdapter: MediaAdaper? = null
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var no_files_found: TextView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * The whole options Menu, not one item; stays null until onCreateOptionsMenu stores it.
     */
    var menuItem: Menu? = null
    /**
     * Layout inside the select_all action view; shown while something is selected and hidden when
     * nothing is.
     */
    var parent: LinearLayout? = null
    /**
     * One backing list for the whole fragment, cleared and refilled in place on every reload, so
     * positions in the adapter always match indices used by the menu and delete handlers.
     */
    private val savedFilesList = java.util.ArrayList<ImageModel>()
    /**
     * The no-argument Handler binds to the looper of the creating thread, which for a fragment is
     * the main thread, so posted blocks can touch views.
     */
    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_favourite, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            recyclerView = view.findViewById(R.id.recycleViewFiles)
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutFiles)
            progressBar = view.findViewById(R.id.progressBar)
            no_files_found = view.findViewById(R.id.no_files_found)
            // Installs a VM policy with no detections enabled, which replaces any VM-wide
            // StrictMode policy for the whole process.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            // Registered per view and unregistered in onDestroyView, so a broadcast can only
            // trigger a reload while views are bound.
            LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(myReceiver, IntentFilter("TAG_REFRESH_7"))
            swipeRefreshLayout!!.setColorSchemeColors(
                ContextCompat.getColor(
                    requireActivity(),
                    android.R.color.holo_orange_dark
                ),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark),
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_blue_dark)
            )
            // A pull gesture rebuilds the list; getFavouriteData itself turns the spinner off at
            // the end.
            swipeRefreshLayout!!.setOnRefreshListener {
                getFavouriteData()
            }
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.setLayoutManager(
                GridLayoutManager(
                    activity,
                    3
                )
            )
            recyclerView!!.isNestedScrollingEnabled = false

            recyclerView!!.setHasFixedSize(true)

            // Pull-to-refresh only when the list is scrolled to the top
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (recyclerView.canScrollVertically(-1)) {
                        swipeRefreshLayout!!.isEnabled = false
                    } else {
                        swipeRefreshLayout!!.isEnabled = true
                    }
                }

            })
            // Initial load; any exception from the setup above is only printed, leaving the screen
            // partly set up.
            getFavouriteData()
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
                getFavouriteData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Scans Downloads/WAMediaFiles/WA Favourite Data on a background thread and fills
     * savedFilesList with every entry, skipping .nomedia files and any path containing "Sent" or
     * "Private".
     */
    private fun getFiles(context: Context) {
        try {
            val targetFile =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "WAMediaFiles/WA Favourite Data")
            // Below Android Q a missing folder ends here with the empty message; on Q and above
            // the check is skipped and a missing folder makes listFiles return null, which reaches
            // the empty branch below.
            if (!targetFile.exists() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                no_files_found!!.visibility = View.VISIBLE
                progressBar!!.visibility = View.GONE
                return
            }
            no_files_found!!.visibility = View.GONE
            Thread {
                val listAllFiles =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "WAMediaFiles/WA Favourite Data").listFiles()
                    } else {
                        targetFile.listFiles()
                    }
                savedFilesList.clear()
                if (listAllFiles != null && listAllFiles.isNotEmpty()) {
                    // File sorts by pathname, and the loop walks backwards, so names end up in
                    // descending order: a.jpg, b.jpg, c.jpg are added as c.jpg, b.jpg, a.jpg.
                    Arrays.sort(listAllFiles)
                    for (i in listAllFiles.indices.reversed()) {
                        if (listAllFiles[i].path.endsWith(".nomedia")) continue
                        if (listAllFiles[i].path.contains("Sent")) continue
                        if (listAllFiles[i].path.contains("Private")) continue
                        val imageModel = ImageModel(
                            listAllFiles[i],
                            listAllFiles[i].name,
                            listAllFiles[i].absolutePath,
                            false,
                            false
                        )
                        savedFilesList.add(imageModel)
                    }
                    // Views may only be changed on the main thread, so the adapter is built in a
                    // block posted to the main-thread handler.
                    handler.post {
                        filesAdapter =
                            MediaAdaper(
                                context as HomeActivity,
                                savedFilesList,
                                this@FavouriteFragment,
                                5
                            )
                        recyclerView!!.adapter = filesAdapter
                        filesAdapter!!.notifyDataSetChanged()
                        progressBar!!.visibility = View.GONE
                    }
                } else {
                    handler.post {
                        progressBar!!.visibility = View.GONE
                        no_files_found!!.visibility = View.VISIBLE
                        recyclerView!!.visibility = View.GONE
                    }
                }
                swipeRefreshLayout!!.isRefreshing = false
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the calling thread: rebuilds savedFilesList from DataController's favourite entries,
     * keeping only those whose file still exists on disk.
     */
    private fun getFavouriteData() {
        savedFilesList.clear()
        java.util.ArrayList<ImageModel>()
        Util.getSerializedObject(requireContext())
        Log.e("data_controller", DataController.getInstance()!!.favouriteDataControllerList.size.toString())
        for (dataModel in DataController.getInstance()!!.favouriteDataControllerList) {
            // Entries whose file was removed elsewhere, including files deleted by onClickYes,
            // drop out here; a null file throws instead.
            if (dataModel.file!!.exists()) {
                val imageModel: ImageModel =
                    ImageModel(
                        dataModel.file!!,
                        dataModel.file!!.name,
                        dataModel.file!!.absolutePath,
                        false,
                        false
                    )
                savedFilesList.add(imageModel)
            }
        }
        Log.e("data_controller_save", savedFilesList.size.toString())
        // The non-empty branch makes the grid visible again, because an earlier empty load or
        // delete may have hidden it, and attaches a fresh adapter over the same list.
        if (savedFilesList.size > 0) {
            handler.post {
                no_files_found!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
                // The host activity must be HomeActivity, otherwise this cast throws inside the
                // posted block.
                filesAdapter = MediaAdaper(
                    context as HomeActivity,
                    savedFilesList,
                    this@FavouriteFragment,
                    5
                )
                recyclerView!!.setAdapter(filesAdapter)
                filesAdapter!!.notifyDataSetChanged()
                progressBar!!.visibility = View.GONE
            }
        } else {
            progressBar!!.visibility = View.GONE
            no_files_found!!.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }
        swipeRefreshLayout!!.isRefreshing = false

    }

    /**
     * Clears the menu first so items inflated by other fragments do not pile up, keeps the Menu
     * for later lookups, and hides search on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        menuItem = menu
        inflater.inflate(R.menu.fragment_menu, menu)
        val menuItem = menu.findItem(R.id.select_all)
        val view = menuItem.actionView

        val searchItem = menu.findItem(R.id.app_bar_search)
        searchItem.isVisible = false

        // Throws if select_all has no action view. Tapping this layout flags every item as
        // selected but leaves the item title and the delete item as they are.
        parent = view!!.findViewById(R.id.parent)

        parent!!.setOnClickListener{v->
            for ( i in savedFilesList.indices){
                savedFilesList[i].isToSelect = true
            }
            filesAdapter!!.notifyDataSetChanged()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The select_all title doubles as its state: with "Select All" every item is flagged, the
     * title becomes "Unselect All" and delete is shown; with "Unselect All" the reverse happens
     * and Constants.isMediaSelected is reset. Any other title changes nothing but still consumes
     * the click.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.select_all -> {
                if (item.title!!.equals("Select All")) {
                    item.title = "Unselect All"
                    for ( i in savedFilesList.indices){
                        savedFilesList[i].isToSelect = true
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = true

                    filesAdapter!!.notifyDataSetChanged()
                } else if (item.title!!.equals("Unselect All")) {
                    item.title = "Select All"
                    for ( i in savedFilesList.indices){
                        savedFilesList[i].isToSelect = false
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = false
                    Constants.isMediaSelected = false

                    filesAdapter!!.notifyDataSetChanged()
                }
                return true
            }
            R.id.delete -> {
                // Passes this fragment as the ClickOnDialog listener, whose onClickYes does the
                // actual deletion.
                Utils.alertDialogForDeleteData(
                    requireContext(),
                    this,
                    getString(R.string.erase_files),
                    getString(R.string.st_delete),
                    getString(R.string.st_cancel)
                )
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Called through ImageInterface. It refreshes menu state from the current isToSelect flags and
     * ignores uri.
     */
    override fun onClick(uri: String) {
        try {
            menuItem!!.findItem(R.id.select_all).isVisible = true
            // The loop stops once size passes 1, so size is only 0, 1 or 2 and means "any
            // selected?". With five items flagged, the toast shows "2".
            var size = 0
            for (i in savedFilesList.indices) {
                if (savedFilesList[i].isToSelect) {
                    size++
                    if (size > 1) {
                        break
                    }
                }
            }

            Toast.makeText(context, "" + size, Toast.LENGTH_SHORT).show()
            if (size > 0) {
                menuItem!!.findItem(R.id.select_all).isVisible = true
                menuItem!!.findItem(R.id.delete).isVisible = true
                parent!!.visibility = View.VISIBLE
            } else {
                menuItem!!.findItem(R.id.select_all).isVisible = false
                menuItem!!.findItem(R.id.delete).isVisible = false
                parent!!.visibility = View.GONE
                Constants.isMediaSelected = false
            }


            // Full count, used to pick the title. With 3 of 3 flagged the title becomes "Unselect
            // All", and an empty list also gives 0 == 0 and "Unselect All".
            var myItemCount = 0
            for (i in savedFilesList.indices) {
                if (savedFilesList[i].isToSelect) {
                    myItemCount += 1
                }
            }

            Log.e("selected_count", "$myItemCount --- ${savedFilesList.size}")
            if (myItemCount == savedFilesList.size) {
                (menuItem!!.findItem(R.id.select_all)).title = "Unselect All"
            } else {
                (menuItem!!.findItem(R.id.select_all)).title = "Select All"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // message!! throws a second time if the caught exception has no message.
            Log.e("image_list_", e.message!!)
        }
    }

    /**
     * Deletes each flagged file and removes it from the list, then clears selection mode. The flag
     * be is only logged.
     */
    override fun onClickYes(be: Boolean) {
        Log.e("get_path_long_0", be.toString())
        // Walking indices in reverse keeps removeAt from shifting items not yet visited: with
        // flags at 1 and 3 of four, index 3 goes first, then 1.
        for (i in savedFilesList.indices.reversed()) {
            if (savedFilesList[i].isToSelect) {
                // The result of the file deletion is not checked; the item leaves the list either
                // way.
                deleteFiles(savedFilesList[i].file!!.absolutePath)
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
     * File.delete returns false instead of throwing, for example for a missing path or a non-empty
     * directory. The outcome is only printed when Constants.isDebug is set.
     */
    fun deleteFiles(uri: String) {
        val file = File(uri)
        if (file.delete()) {
            if (Constants.isDebug) println("file Deleted :$uri")
        } else {
            if (Constants.isDebug) println("file not Deleted :$uri")
        }
    }

    /**
     * Every time the tab becomes visible, any selection is dropped and the list is reloaded. If
     * this runs before the views are bound or the fragment is attached, the resulting exception is
     * caught and printed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                Log.e("onClickWhichTab",Constants.onClickOnTab.toString())
                if (savedFilesList.size > 0) {
                    Constants.isMediaSelected = false
                    savedFilesList.clear()
                }
                getFavouriteData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCellClickListener(be: Boolean) {

    }

    /**
     * Same reload as a swipe-to-refresh, for callers that only know the Refreshable interface.
     */
    override fun refreshData() {
        getFavouriteData()
    }
}
