/*
 * Shows the files found in a "Statuses" folder under the app's backup path as a three-column grid,
 * and lets the user select all of them and delete them from disk. Loads go through getFiles, which
 * lists the folder on a worker thread and posts the result to the main thread. There, the shown
 * list is replaced and a new MediaAdaper is built. A load is triggered when the view is created,
 * by a local "TAG_REFRESH_4" broadcast, by pull-to-refresh, when the tab becomes visible and
 * through refreshData. Selection lives in each model's isToSelect flag, and onClick, the menu
 * handlers and onClickYes read it to set menu visibility and delete. Those handlers need
 * onCreateOptionsMenu to have stored menuItem and parent first.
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
import com.dalsafen.wachatrecovery.service.WAStatusFetchService
import com.dalsafen.wachatrecovery.ui.HomeActivity
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils
import java.io.File
import java.util.Arrays

class StatusFragment : Fragment(), ImageInterface, ClickOnDialog, Refreshable {

    /**
     * View inside the select_all_media action view, looked up in onCreateOptionsMenu; shown while
     * any item is selected and hidden when none is.
     */
    var parent: LinearLayout? = null
    /**
     * The options menu stored by onCreateOptionsMenu, so selection callbacks can show or hide its
     * items later; null until the menu is created.
     */
    var menuItem: Menu? = null

    private lateinit var no_files_found: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Backing list handed to the adapter; besides getFiles' posted updates, it is changed by
     * selection and deletion handlers, all of which run on the main thread.
     */
    private val savedFilesList = ArrayList<ImageModel>()
    /**
     * Null until the first load that finds files, because only that branch of getFiles builds an
     * adapter.
     */
    private var filesAdapter: MediaAdaper? = null
    /**
     * Created with the looper of the thread that builds the fragment, so every handler.post in
     * getFiles runs its UI updates on that thread.
     */
    private val handler = Handler()
    private lateinit var progressBar: ProgressBar

    /**
     * Reloads the folder whenever a "TAG_REFRESH_4" local broadcast arrives; requireActivity
     * throws if the fragment is detached, hence the catch.
     */
    private val myReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                getFiles(requireActivity())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true)
        val view =
            inflater.inflate(R.layout.fragment_status_demo, container, false)
        Log.e("click_tab", "Status")
        return view
    }

    override fun onResume() {
        super.onResume()
        Constants.isMediaSelected
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            recyclerView = view.findViewById(R.id.recycleViewFiles)
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutFiles)
            progressBar = view.findViewById(R.id.progressBar)
            no_files_found = view.findViewById(R.id.no_files_found)

            // A builder with nothing enabled, so this replaces any earlier VM policy of the whole
            // process with one that detects nothing.
            val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())

            // Registered here and unregistered in onDestroyView, so broadcasts reload only while
            // the view exists.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
                myReceiver,
                IntentFilter("TAG_REFRESH_4")
            )
            swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(
                    requireActivity(),
                    android.R.color.holo_orange_dark
                ),
                ContextCompat.getColor(
                    requireActivity(),
                    android.R.color.holo_green_dark
                ),
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_blue_dark)
            )
            // A manual refresh restarts the fetch service and then reads the folder; getFiles
            // turns the spinner off once its worker finishes.
            swipeRefreshLayout.setOnRefreshListener {
                val service : Intent = Intent(requireContext(), WAStatusFetchService::class.java)
                requireContext().startService(service)
                getFiles(requireActivity())
            }
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = GridLayoutManager(activity, 3)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.setHasFixedSize(true)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Pull-to-refresh is only allowed when the list is scrolled to the top
                    if (recyclerView.canScrollVertically(-1)) {
                        swipeRefreshLayout.isEnabled = false
                    } else {
                        swipeRefreshLayout.isEnabled = true
                    }
                }
            })
            // The first load runs right after setup, in the same order as a manual refresh: start
            // the service, then list the folder.
            val service : Intent = Intent(requireContext(), WAStatusFetchService::class.java)
            requireContext().startService(service)
            getFiles(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated; leaving it out would keep reloads coming
        // to a fragment with no view.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(myReceiver)
    }

    /**
     * Lists the files on a background thread and filters them into ImageModels. All view and list
     * changes are posted through handler. On Android Q and above the worker always runs, even if
     * the folder is missing; listFiles then returns null and the empty-state branch is taken.
     */
    private fun getFiles(context: Context) {
        try {
            val path = Utils.backupFolderPath(requireContext()).toString() + File.separator + "Statuses"
            val file = File(path)

            // Below Q a missing folder goes straight to the empty state without starting a thread.
            if (file.exists() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                no_files_found.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                Thread {
                    var files: Array<File>? = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        files = file.listFiles()
                    } else {
                        files = file.listFiles()
                    }
                    // Each load fills its own list on the worker thread; the shown list is
                    // replaced on the main thread, and the adapter is rebuilt on every load.
                    val found = ArrayList<ImageModel>()
                    if (files != null && files.isNotEmpty()) {
                        // File sorts by path name, and the loop walks backwards, so names come out
                        // in descending order, e.g. a.jpg, b.jpg, c.jpg are shown as c.jpg, b.jpg,
                        // a.jpg.
                        Arrays.sort(files)
                        for (i in files.indices.reversed()) {
                            // Skips .nomedia files and any path containing "Sent" or "Private";
                            // the matches are case-sensitive.
                            if (!files[i].path.endsWith(".nomedia") &&
                                !files[i].path.contains("Sent") &&
                                !files[i].path.contains("Private")
                            ) {
                                val model = ImageModel(
                                    files[i], files[i].name, files[i].absolutePath,
                                    false,
                                    false
                                )
                                found.add(model)
                            }
                        }
                        handler.post {
                            savedFilesList.clear()
                            savedFilesList.addAll(found)
                            filesAdapter =
                                MediaAdaper(context as HomeActivity, savedFilesList, this, 4)
                            recyclerView.adapter = filesAdapter
                            filesAdapter!!.notifyDataSetChanged()
                            progressBar.visibility = View.GONE
                        }
                    } else {
                        // No files, or a null listing: the old adapter, if any, is told the list
                        // is now empty and the empty-state text is shown.
                        handler.post {
                            savedFilesList.clear()
                            filesAdapter?.notifyDataSetChanged()
                            progressBar.visibility = View.GONE
                            no_files_found.visibility = View.VISIBLE
                        }
                    }
                    // Posted after the list update, so the handler runs it last and the spinner
                    // stops only once the grid has changed.
                    handler.post { swipeRefreshLayout.setRefreshing(false) }
                }.start()
            } else {
                no_files_found.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.status_fragment_menu, menu)
        menuItem = menu
        // The select_all_media item uses a custom action view; a tap on its parent marks every
        // item selected but leaves titles and the delete item unchanged.
        val customNav = menu.findItem(R.id.select_all_media).actionView

        // The search item from the shared menu layout is hidden on this tab.
        menu.findItem(R.id.app_bar_search).isVisible = false
        parent = customNav!!.findViewById(R.id.parent)

        parent!!.setOnClickListener {
            for (i in 0 until savedFilesList.size) {
                savedFilesList[i].isToSelect = true
            }
            filesAdapter!!.notifyDataSetChanged()
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.select_all_media -> {
                Log.e("saved_file_list", "" + savedFilesList.size)
                // The toggle is driven by the item's current title text; only these two exact
                // strings are handled, and any other title leaves the selection as it is.
                if (item.title == "Select All") {
                    item.setTitle("Unselect All")
                    for (i in 0 until savedFilesList.size) {
                        savedFilesList[i].isToSelect = true
                    }
                    menuItem!!.findItem(R.id.delete_media).isVisible = true
                    filesAdapter!!.notifyDataSetChanged()
                } else if (item.title == "Unselect All") {
                    item.setTitle("Select All")
                    for (i in 0 until savedFilesList.size) {
                        savedFilesList[i].isToSelect = false
                    }
                    menuItem!!.findItem(R.id.delete_media).isVisible = false
                    Constants.isMediaSelected = false
                    filesAdapter!!.notifyDataSetChanged()
                }
            }
            R.id.delete_media -> {
                // Only asks for confirmation; the deletion itself happens in onClickYes when the
                // dialog answers.
                Utils.alertDialogForDeleteData(
                    requireContext(), this,
                    getString(R.string.erase_files),
                    getString(R.string.st_delete),
                    getString(R.string.st_cancel)
                )
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCellClickListener(isClick: Boolean) {

    }

    /**
     * Called back by the adapter after an item's selection changes, so that the menu reflects the
     * current selection. The first loop stops at two because it only needs to know whether
     * anything is selected. The second counts every selected item to choose the title, e.g. 2 of 5
     * selected gives "Select All" and 5 of 5 gives "Unselect All".
     */
    override fun onClick(uri: String) {
        try {
            if (menuItem != null) menuItem!!.findItem(R.id.select_all_media).isVisible =
                true
            var count = 0
            for (i in savedFilesList.indices) {
                if (savedFilesList[i].isToSelect) {
                    count++
                    if (count > 1) {
                        break
                    }
                }
            }
            if (Constants.isDebug) {
                Toast.makeText(context, "count - $count", Toast.LENGTH_SHORT).show()
            }
            if (count > 0) {
                menuItem!!.findItem(R.id.select_all_media).isVisible = true
                menuItem!!.findItem(R.id.delete_media).isVisible = true
                parent!!.visibility = View.VISIBLE
            } else {
                menuItem!!.findItem(R.id.select_all_media).isVisible = false
                menuItem!!.findItem(R.id.delete_media).isVisible = false
                parent!!.visibility = View.GONE
                Constants.isMediaSelected = false
            }
            var isSelected = 0
            for (i in savedFilesList.indices) {
                if (savedFilesList[i].isToSelect) {
                    isSelected++
                }
            }
            Log.e("selected_count", isSelected.toString() + " --- " + savedFilesList.size)
            if (isSelected == savedFilesList.size) {
                menuItem!!.findItem(R.id.select_all_media).title = "Unselect All"
            } else {
                menuItem!!.findItem(R.id.select_all_media).title = "Select All"
             }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("image_list_", e.message!!)
        }
    }

    /**
     * Runs when the delete dialog is confirmed. deleteFiles reports nothing back, so each selected
     * entry is dropped from the list whatever happened on disk.
     */
    override fun onClickYes(isYes: Boolean) {
        try {
            // Walking from the end keeps removeAt from shifting entries not yet visited, e.g. with
            // items 1 and 3 selected in four, removing 3 first leaves index 1 pointing at the same
            // item.
            for (i in savedFilesList.indices.reversed()) {
                if (savedFilesList[i].isToSelect) {
                    deleteFiles(savedFilesList[i].file!!.absolutePath)
                    savedFilesList.removeAt(i)
                }
            }
            filesAdapter!!.notifyDataSetChanged()
            Constants.isMediaSelected = false
            menuItem!!.findItem(R.id.select_all_media).isVisible = false
            menuItem!!.findItem(R.id.delete_media).isVisible = false
            parent!!.visibility = View.GONE
            if (savedFilesList.size == 0) {
                recyclerView.visibility = View.GONE
                no_files_found.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes one file by absolute path. A missing file is ignored, and a failed delete is only
     * printed when Constants.isDebug is set.
     */
    fun deleteFiles(uri: String) {
        try {
            val file = File(uri)
            if (file.exists()) {
                if (file.delete()) {
                    if (Constants.isDebug) System.out.println("file Deleted :" + uri)
                } else {
                    if (Constants.isDebug) System.out.println("file not Deleted :" + uri)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the tab becomes visible, any selection is dropped by clearing the list before
     * reloading. Calls made before the view exists end in caught exceptions.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                Log.e("onClickWhichTab", Constants.onClickOnTab.toString())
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

    /**
     * Entry point for the Refreshable interface; it reloads exactly like a broadcast does.
     */
    override fun refreshData() {
        try {
            getFiles(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
