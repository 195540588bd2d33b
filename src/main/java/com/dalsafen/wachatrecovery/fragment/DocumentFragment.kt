/*
 * Shows the files found in the "WhatsApp Documents" subfolder of the backup folder as a
 * three-column grid, and lets the user select and delete them. getFiles scans that folder on a
 * worker thread and posts the results to the main thread through the shared handler, which then
 * replaces savedFilesList and builds a new MediaAdaper. A scan runs when the view is created, on
 * swipe-to-refresh, when the tab becomes visible, and when a local "TAG_REFRESH_5" broadcast
 * arrives. Selection is kept in each ImageModel's isToSelect flag. onClick, the options menu and
 * onClickYes read that flag to update the menu and delete files, so onCreateOptionsMenu must have
 * set menuItem and parent before they run.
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

class DocumentFragment : Fragment(), ImageInterface, ClickOnDialog {

    private var recyclerView: RecyclerView? = null
    private var no_files_found: TextView? = null
    private var filesAdapter: MediaAdaper? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Backs the adapter. The posted blocks in getFiles refill it on the main thread, and
     * onClickYes removes deleted entries from it in place.
     */
    private val savedFilesList = ArrayList<ImageModel>()
    private var progressBar: ProgressBar? = null
    /**
     * The Menu passed to onCreateOptionsMenu. It stays null until the options menu is first
     * created.
     */
    var menuItem: Menu? = null
    /**
     * Clickable layout inside the select_all action view. onClick and onClickYes show and hide it
     * to match the current selection.
     */
    var parent: LinearLayout? = null
    /**
     * Created without an explicit Looper, so it posts to the thread that builds the fragment; this
     * is how scan results reach the views.
     */
    private val handler = Handler()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_document, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            recyclerView = view.findViewById<RecyclerView>(R.id.recycleViewFiles)
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutFiles)
            progressBar = view.findViewById(R.id.progressBar)
            no_files_found = view.findViewById(R.id.no_files_found)

            // Builds a VM policy with no detections enabled and installs it process-wide,
            // replacing any StrictMode VM policy set before.
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())


            // Any local broadcast with this action triggers a rescan through myReceiver. The
            // registration is paired with the unregister in onDestroyView.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
                myReceiver, IntentFilter(
                    "TAG_REFRESH_5"
                )
            )

            swipeRefreshLayout!!.setColorSchemeColors(
                ContextCompat.getColor(
                    requireActivity(),
                    android.R.color.holo_orange_dark
                ),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark),
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_blue_dark)
            )
            // A pull-to-refresh calls the Utils service helper first and then rescans the folder.
            swipeRefreshLayout!!.setOnRefreshListener {

                Utils.callingServiceClass(requireActivity())

                getFiles(requireActivity())
            }
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.layoutManager = GridLayoutManager(activity, 3)
            recyclerView!!.isNestedScrollingEnabled = false
            recyclerView!!.setHasFixedSize(true)
            // Pull-to-refresh is allowed only while the grid is at its top.
            // canScrollVertically(-1) is true whenever there is content above, and the refresh
            // layout is disabled in that case.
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

            // Clears the app-wide selection flag so that a new view starts with nothing selected.
            Constants.isMediaSelected = false

            Utils.callingServiceClass(requireActivity())


                getFiles(requireActivity())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in onViewCreated, so broadcasts no longer call getFiles
        // once the views are gone.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(myReceiver)
    }


    /**
     * On Android Q and above the scan runs even if the folder is missing; listFiles then returns
     * null and the else branch shows the empty message. Below Q, a missing folder shows the
     * message at once with no thread.
     */
    private fun getFiles(activity: Context) {
        try {
            val mediaStorageDir = File(Utils.backupFolderPath(requireContext()).toString() + File.separator + "WhatsApp Documents")
            if (mediaStorageDir.exists() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                no_files_found!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
                val thread = Thread {
                    val files: Array<File>?
                    files = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mediaStorageDir.listFiles()
                    } else {
                        mediaStorageDir.listFiles()
                    }
                    // Each scan fills its own list, which replaces the shown one on the main
                    // thread, so repeated refreshes never duplicate rows.
                    val found = ArrayList<ImageModel>()
                    // Arrays.sort orders File objects by path. Walking the array backwards
                    // therefore gives descending order, e.g. a.pdf, b.pdf, c.pdf become c.pdf,
                    // b.pdf, a.pdf.
                    if (files != null && files.size > 0){
                    Arrays.sort(files)
                    for (i in files.indices.reversed()) {
                        // Skips ".nomedia" and any entry whose full path, not just its name,
                        // contains "Sent" or "Private".
                        if (!files[i].path.endsWith(".nomedia") && !files[i].path.contains("Sent") && ! files[i].path.contains(
                                "Private"
                            )
                        ) {
                            val document: ImageModel =
                                ImageModel(files[i], files[i].name, files[i].absolutePath, false, false)
                            found.add(document)
                        }
                    }
                    // The list is swapped here on the main thread rather than on the worker
                    // thread, so the adapter never sees a half-built list. The context passed in
                    // must be a HomeActivity for the cast to succeed.
                    handler.post {
                        savedFilesList.clear()
                        savedFilesList.addAll(found)
                        filesAdapter = MediaAdaper(
                            activity as HomeActivity,
                            savedFilesList,
                            this,
                            6
                        )
                        recyclerView!!.adapter = filesAdapter
                        filesAdapter!!.notifyDataSetChanged()
                        progressBar!!.visibility = View.GONE
                    }
                    // Posted after the adapter block on the same handler, so it runs second and
                    // the empty message replaces the progress bar once the empty adapter is set.
                    if (found.size == 0) {
                        handler.post {
                            progressBar!!.visibility = View.GONE
                            no_files_found!!.visibility = View.VISIBLE
                        }
                    }
                } else{
                    // Covers a null or empty listing. The old rows are cleared, and the adapter,
                    // if any, is told about it.
                    handler.post {
                        savedFilesList.clear()
                        filesAdapter?.notifyDataSetChanged()
                        progressBar!!.visibility = View.GONE
                        no_files_found!!.visibility = View.VISIBLE
                    }
                }
                    // Posted last on every worker path, so the refresh spinner stops after the
                    // posts that update the list.
                    handler.post { swipeRefreshLayout!!.isRefreshing = false }
                }
                thread.start()

            } else {
                no_files_found!!.visibility = View.VISIBLE
                progressBar!!.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the tab becomes visible, the current rows and the selection flag are dropped, then the
     * folder is rescanned. Exceptions, such as the fragment not being attached, are caught and
     * only printed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            // fragment visible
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


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes items added by the host or other fragments before this fragment's
        // own menu is inflated.
        menu.clear()
        menuItem = menu
        inflater.inflate(R.menu.fragment_menu, menu)
        val actionView = menu.findItem(R.id.select_all).actionView
        menu.findItem(R.id.app_bar_search).isVisible = false

        parent = actionView!!.findViewById(R.id.parent)
        // Tapping the action view marks every row selected and refreshes the grid. It leaves the
        // delete item and the menu title unchanged.
        parent!!.setOnClickListener { view: View? ->
            for (i in savedFilesList.indices) {
                savedFilesList[i].isToSelect = true
            }
            filesAdapter!!.notifyDataSetChanged()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.select_all -> {
                // The menu title doubles as the toggle state: "Select All" selects every row and
                // shows delete, while "Unselect All" clears the rows and hides delete.
                if (item.title!! == "Select All") {
                    item.setTitle("Unselect All")
                    for (i in savedFilesList.indices) {
                        savedFilesList[i].isToSelect = true
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = true
                    filesAdapter!!.notifyDataSetChanged()
                } else if (item.title!! == "Unselect All") {
                    item.setTitle("Select All")
                    for (i in savedFilesList.indices) {
                        savedFilesList[i].isToSelect = false
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = false
                    Constants.isMediaSelected = false
                    filesAdapter!!.notifyDataSetChanged()
                }
                true
            }
            R.id.delete -> {
                // This fragment is passed as the ClickOnDialog listener, so the dialog's answer
                // comes back through onClickYes, which performs the deletion.
                Utils.alertDialogForDeleteData(
                    requireContext(),
                    this,
                    getString(R.string.erase_files),
                    getString(R.string.st_delete),
                    getString(R.string.st_cancel)
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Called by the adapter when a row is tapped. It recomputes which menu items are visible, and
     * the select_all title, from the isToSelect flags.
     */
    override fun onClick(uri: String) {
        try {
            menuItem!!.findItem(R.id.select_all).isVisible =
                true
            var isSelected: Boolean
            var visibleItemCount = 0
            // Only whether at least one row is selected matters here, so counting stops once it
            // passes 1.
            for (i in savedFilesList.indices) {
                isSelected = savedFilesList[i].isToSelect
                if (isSelected) {
                    visibleItemCount++
                    if (visibleItemCount > 1) {
                        break
                    }
                }
            }
            if (Constants.isDebug) {
                Toast.makeText(context, "" + visibleItemCount, Toast.LENGTH_SHORT).show()
            }
            if (visibleItemCount > 0) {
                menuItem!!.findItem(R.id.select_all).isVisible =
                    true
                menuItem!!.findItem(R.id.delete).isVisible = true
                parent!!.visibility = View.VISIBLE
            } else {
                menuItem!!.findItem(R.id.select_all).isVisible =
                    false
                menuItem!!.findItem(R.id.delete).isVisible = false
                parent!!.visibility = View.GONE
                Constants.isMediaSelected = false
            }

            // A full count decides the title. With 3 rows, 3 selected gives "Unselect All" and 2
            // selected gives "Select All". An empty list gives 0 == 0, which also gives "Unselect
            // All".
            var selectCount = 0
            for (d in savedFilesList) {
                if (d.isToSelect) {
                    selectCount++
                }
            }
            Log.e("selected_count", "$selectCount --- " + savedFilesList.size)
            if (selectCount == savedFilesList.size) {
                menuItem!!.findItem(R.id.select_all).setTitle("Unselect All")
            } else {
                menuItem!!.findItem(R.id.select_all).setTitle("Select All")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("image_list_", e.message.toString())
        }
    }

    override fun onClickYes(isYes: Boolean) {
        // Walking the indices backwards keeps removeAt(i) from shifting rows not yet visited. With
        // rows 0 and 2 selected, row 2 is removed first and then row 0.
        for (i in savedFilesList.indices.reversed()) {
            if (savedFilesList[i].isToSelect) {
                val path: String = savedFilesList[i].file!!.absolutePath
                deleteFiles(path)
                savedFilesList.removeAt(i)
            }
        }

        filesAdapter!!.notifyDataSetChanged()
        Constants.isMediaSelected = false
        menuItem!!.findItem(R.id.select_all).isVisible = false
        menuItem!!.findItem(R.id.delete).isVisible = false
        parent!!.visibility = View.GONE
        // When every row has been deleted, the grid is hidden and the empty message is shown.
        if (savedFilesList.size == 0) {
            recyclerView!!.visibility = View.GONE
            no_files_found!!.visibility = View.VISIBLE
        }
    }

    /**
     * A path that no longer exists is skipped silently. A failed delete is only printed when
     * Constants.isDebug is set, and the caller removes the row from the list either way.
     */
    fun deleteFiles(uri: String) {
        val fdelete = File(uri)
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                if (Constants.isDebug) {
                    println("file Deleted :$uri")
                }
            } else {
                if (Constants.isDebug) {
                    println("file not Deleted :$uri")
                }
            }
        }
    }

    override fun onCellClickListener(isClick: Boolean) {

    }

    /**
     * Each "TAG_REFRESH_5" broadcast runs a full rescan, and any exception from it is caught and
     * printed.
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

}
