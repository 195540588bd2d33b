/*
 * Shows the files of a "WhatsApp Voice Notes" folder under the backup path in a three-column grid
 * and lets the user select and delete them. onViewCreated wires the views, starts the service
 * through Utils and calls getFiles, which reads the folder on a worker thread and posts the
 * filtered result back to replace savedFilesList and the adapter. Pull-to-refresh, the
 * "TAG_REFRESH_6" local broadcast and the tab becoming visible each call getFiles again. Selection
 * state lives in each ImageModel's isToSelect flag in savedFilesList, which the adapter callbacks,
 * the menu and deletion all read. The delete item opens a dialog, and its confirmation arrives in
 * onClickYes. The selection callbacks dereference menuItem and parent, so they rely on
 * onCreateOptionsMenu having run first.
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
import java.util.ArrayList
import java.util.Arrays

class VoiceFragment : Fragment(), ImageInterface, ClickOnDialog {
    /**
     * Backing list handed to the adapter; it is cleared and refilled only on the main thread, and
     * deletion removes entries from it in place.
     */
    private val savedFilesList = ArrayList<ImageModel>()
    private var filesAdapter: MediaAdaper? = null
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var no_files_found: TextView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Created with no looper argument, so posted blocks run on the thread that constructed the
     * fragment; getFiles relies on it to bring results back from its worker thread.
     */
    private val handler = Handler()
    /**
     * The options menu saved by onCreateOptionsMenu; selection callbacks use it to show or hide
     * select_all and delete and to retitle select_all.
     */
    var menuItem: Menu? = null
    /**
     * Action-view layout of the select_all item; its click marks every entry selected, and it is
     * hidden again once nothing is selected.
     */
    var parent: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_voice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            recyclerView = view.findViewById(R.id.recycleViewFiles)
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutFiles)
            progressBar = view.findViewById(R.id.progressBar)
            no_files_found = view.findViewById(R.id.no_files_found)
            // A VmPolicy built with no settings has no detections enabled, so this replaces the
            // process-wide policy with an empty one.
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())

            // Any local broadcast with this action reloads the list; the registration is paired
            // with the unregister in onDestroyView.
            LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(myReceiver, IntentFilter("TAG_REFRESH_6"))

            swipeRefreshLayout!!.setColorSchemeColors(
                ContextCompat.getColor(requireActivity(), android.R.color.holo_orange_dark),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark),
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary),
                ContextCompat.getColor(requireActivity(), android.R.color.holo_blue_dark)
            )
            // A pull first starts the service again and then reloads the folder; getFiles clears
            // the spinner through its final post.
            swipeRefreshLayout!!.setOnRefreshListener {
                Utils.callingServiceClass(requireActivity())
                getFiles(requireActivity())
            }

            recyclerView!!.setHasFixedSize(true)
            // Three columns per row; the two setHasFixedSize calls set the same flag.
            recyclerView!!.layoutManager = GridLayoutManager(activity, 3)
            recyclerView!!.isNestedScrollingEnabled = false
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Pull-to-refresh is only allowed while the list is at its top
                    if (recyclerView.canScrollVertically(-1)) {
                        swipeRefreshLayout!!.isEnabled = false
                    } else {
                        swipeRefreshLayout!!.isEnabled = true
                    }
                }
            })
            // Resets the shared selection flag so a fresh view starts with nothing selected.
            Constants.isMediaSelected = false
            Utils.callingServiceClass(requireActivity())
            getFiles(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the registration made in onViewCreated, so broadcasts stop reaching this
        // fragment once its views are gone.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(myReceiver)
    }

    /**
     * Any exception from the reload, such as requireActivity failing when the fragment is
     * detached, is printed and not rethrown.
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

    /**
     * The folder is re-listed on every call, and the result replaces the old list, so calling it
     * twice shows the same entries once.
     */
    private fun getFiles(context: Context) {
        try {
            val path: String =
                Utils.backupFolderPath(requireContext()).toString() + File.separator + "WhatsApp Voice Notes"

            val home_dir = File(path)
            if (Constants.isDebug) Toast.makeText(
                context,
                "" + home_dir.exists(),
                Toast.LENGTH_SHORT
            )
                .show()
            // On Android 10 (Q) and later the worker runs even if exists() is false; listFiles
            // then returns null and the worker takes the empty branch, which shows no_files_found.
            if (home_dir.exists() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                no_files_found!!.visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
                Thread {
                    // listFiles returns null when the path is missing or not a directory, and that
                    // case is handled the same way as an empty folder.
                    val list = home_dir.listFiles()
                    // Each load fills its own list, which replaces the shown one on the main
                    // thread, so repeated refreshes do not add duplicate entries.
                    val found = ArrayList<ImageModel>()
                    if (list != null && list.isNotEmpty()) {
                        // File compares by path string, so sorting ascending and walking the
                        // indices backwards lists entries in descending path order; with a.opus
                        // and b.opus, b.opus comes first.
                        Arrays.sort(list)
                        for (i in list.indices.reversed()) {
                            // The ".nomedia" marker file is not a recording and is left out of the
                            // grid.
                            if (list[i].path.endsWith(".nomedia")) {
                                continue
                            }
                            // Both checks test the whole path as a substring, so a matching folder
                            // name anywhere in the path also excludes the file.
                            if (list[i].path.contains("Sent")) {
                                continue
                            }
                            if (list[i].path.contains("Private")) {
                                continue
                            }
                            // Every entry starts unselected; the two false arguments are the
                            // initial flags of ImageModel.
                            found.add(
                                ImageModel(
                                    list[i], list[i].name, list[i].absolutePath,
                                    false,
                                    false
                                )
                            )
                        }
                        // The swap happens on the handler thread so the adapter never sees the
                        // list change from the worker; a new adapter is built each time around the
                        // refilled list.
                        handler.post {
                            savedFilesList.clear()
                            savedFilesList.addAll(found)
                            // The cast requires the fragment to be hosted by HomeActivity, and the
                            // fragment itself is passed as the ImageInterface callback.
                            filesAdapter = MediaAdaper(context as HomeActivity, savedFilesList, this@VoiceFragment, 7)
                            recyclerView!!.adapter = filesAdapter
                            filesAdapter!!.notifyDataSetChanged()
                            progressBar!!.visibility = View.GONE
                        }
                    } else {
                        // Folder present but empty or unreadable: the list is cleared and the
                        // empty message replaces the grid.
                        handler.post {
                            savedFilesList.clear()
                            filesAdapter?.notifyDataSetChanged()
                            progressBar!!.visibility = View.GONE
                            no_files_found!!.visibility = View.VISIBLE
                            recyclerView!!.visibility = View.GONE
                        }
                    }
                    // Posted after the list update, and the handler runs posts in order, so the
                    // refresh spinner stops only after the new data is shown.
                    handler.post { swipeRefreshLayout!!.isRefreshing = false }
                }.start()
            } else {
                // Before Android 10 (Q), a missing folder skips the worker entirely and shows the
                // empty message at once.
                no_files_found!!.visibility = View.VISIBLE
                progressBar!!.visibility = View.GONE
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first stops items being inflated twice when the host has already added its own.
        menu.clear()
        menuItem = menu
        inflater.inflate(R.menu.fragment_menu, menu)
        val itemDelete: MenuItem = menu.findItem(R.id.select_all)
        val search: MenuItem = menu.findItem(R.id.app_bar_search)
        search.isVisible = false
        val myView = itemDelete.actionView
        parent = myView!!.findViewById(R.id.parent)
        // This marks every entry selected and refreshes the grid, but unlike the menu item path it
        // leaves the item title and the delete item's visibility unchanged.
        parent!!.setOnClickListener {
            for (i in 0 until savedFilesList.size) {
                savedFilesList[i].isToSelect = true
            }
            filesAdapter!!.notifyDataSetChanged()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toggle is driven by the item's current title text, which onClick and
            // onCellClickListener also rewrite; any other title leaves the selection unchanged but
            // still reports the event as handled.
            R.id.select_all -> if (item.title!! == "Select All") {
                item.title = "Unselect All"
                for (i in 0 until savedFilesList.size) {
                    savedFilesList[i].isToSelect = true
                }
                menuItem!!.findItem(R.id.delete).isVisible = true
                filesAdapter!!.notifyDataSetChanged()
                true
            } else if (item.title!! == "Unselect All") {
                item.title = "Select All"
                for (i in 0 until savedFilesList.size) {
                    savedFilesList[i].isToSelect = false
                }
                menuItem!!.findItem(R.id.delete).isVisible = false
                // Clearing all selections also resets the shared selection flag, which the select
                // path does not set.
                Constants.isMediaSelected = false
                filesAdapter!!.notifyDataSetChanged()
                true
            } else true

            R.id.delete -> {
                val title = getString(R.string.erase_files)
                val firstBtn = getString(R.string.st_delete)
                val secondBtn = getString(R.string.st_cancel)
                // The fragment is passed as the ClickOnDialog listener, so a confirmation reaches
                // onClickYes, which removes the selected entries.
                Utils.alertDialogForDeleteData(requireContext(), this, title, firstBtn, secondBtn)
                true
            }


            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Adapter callback after an item's selection changes; the uri argument is not read, and the
     * menu is rebuilt from the isToSelect flags alone.
     */
    override fun onClick(uri: String) {
        try {
            menuItem!!.findItem(R.id.select_all).isVisible = true
            var selectedCount = 0
            // Only whether anything is selected matters here, so the loop stops as soon as a
            // second selected entry is found.
            for (i in 0 until savedFilesList.size) {
                if (savedFilesList[i].isToSelect) {
                    selectedCount++
                    if (selectedCount > 1) break
                }
            }
            if (Constants.isDebug) Toast.makeText(
                context,
                "" + selectedCount,
                Toast.LENGTH_SHORT
            ).show()
            if (selectedCount > 0) {
                menuItem!!.findItem(R.id.select_all).isVisible = true
                menuItem!!.findItem(R.id.delete).isVisible = true
                parent!!.visibility = View.VISIBLE
            } else {
                menuItem!!.findItem(R.id.select_all).isVisible = false
                menuItem!!.findItem(R.id.delete).isVisible = false
                parent!!.visibility = View.GONE
                Constants.isMediaSelected = false
            }
            var count = 0
            // Full count for the title: with 3 entries all selected, count 3 equals size 3 and the
            // title becomes "Unselect All". With an empty list, 0 equals 0, and the title is also
            // "Unselect All".
            for (i in savedFilesList.indices) {
                if (savedFilesList[i].isToSelect) {
                    count++
                }
            }
            if (Constants.isDebug) Log.e("selected_count", "$count --- ${savedFilesList.size}")

            if (count == savedFilesList.size) {
                menuItem!!.findItem(R.id.select_all).title = "Unselect All"
            } else {
                menuItem!!.findItem(R.id.select_all).title = "Select All"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug) Log.e("image_list_", e.message!!)
        }
    }

    /**
     * Applies the same menu rules as onClick, computed again from the isToSelect flags.
     */
    override fun onCellClickListener(isClick: Boolean) {
        menuItem!!.findItem(R.id.select_all).isVisible = true
        var selectedCount = 0
        for (i in 0 until savedFilesList.size) {
            if (savedFilesList[i].isToSelect) {
                selectedCount++
                if (selectedCount > 1) break
            }
        }
        if (selectedCount > 0) {
            menuItem!!.findItem(R.id.select_all).isVisible = true
            menuItem!!.findItem(R.id.delete).isVisible = true
            parent!!.visibility = View.VISIBLE
        } else {
            menuItem!!.findItem(R.id.select_all).isVisible = false
            menuItem!!.findItem(R.id.delete).isVisible = false
            parent!!.visibility = View.GONE
            Constants.isMediaSelected = false
        }
        var count = 0
        for (i in savedFilesList.indices) {
            if (savedFilesList[i].isToSelect) {
                count++
            }
        }
        if (Constants.isDebug) Log.e("selected_count", "$count --- ${savedFilesList.size}")
        if (count == savedFilesList.size) {
            menuItem!!.findItem(R.id.select_all).title = "Unselect All"
        } else {
            menuItem!!.findItem(R.id.select_all).title = "Select All"
        }
    }

    /**
     * Walking from the end keeps the indices still to visit valid after removeAt. With entries 1
     * and 2 of four selected, removing 2 first leaves index 1 pointing at the same entry.
     */
    override fun onClickYes(isYes: Boolean) {
        for (i in savedFilesList.indices.reversed()) {
            if (savedFilesList[i].isToSelect) {
                // The entry is removed from the list even if deleteFiles could not delete the file
                // on disk.
                deleteFiles(savedFilesList[i].file!!.absolutePath)
                savedFilesList.removeAt(i)
            }
        }
        filesAdapter!!.notifyDataSetChanged()
        Constants.isMediaSelected = false
        menuItem!!.findItem(R.id.select_all).isVisible = false
        menuItem!!.findItem(R.id.delete).isVisible = false
        parent!!.visibility = View.GONE

        // When nothing is left, the grid is swapped for the empty message, as in getFiles.
        if (savedFilesList.size == 0) {
            recyclerView!!.visibility = View.GONE
            no_files_found!!.visibility = View.VISIBLE
        }
    }

    /**
     * Missing files are skipped silently; the result of delete is reported only in debug builds,
     * and nothing is returned to the caller.
     */
    fun deleteFiles(uri: String) {
        val file = File(uri)
        if (file.exists()) {
            if (file.delete()) {
                if (Constants.isDebug) println("file Deleted :$uri")
            } else {
                if (Constants.isDebug) println("file not Deleted :$uri")
            }
        }
    }

    /**
     * Runs on each tab switch into view: the old list is dropped and the folder is re-read, so the
     * data shown reflects the disk at that moment.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                if (Constants.isDebug) Log.e(
                    "onClickWhichTab",
                    "" + Constants.onClickOnTab.toString()
                )
                // The adapter call is null-safe because this hint can arrive before getFiles has
                // created any adapter.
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

}
