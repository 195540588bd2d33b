/*
 * Shows the image files in the app's backup "WhatsApp Images" folder as a three-column grid and
 * lets the user select and delete them. copydataa fills getImagesFromPath and rebuilds the grid's
 * adapter. It either reuses DataController's cached list, when its size matches the folder's file
 * count, or scans the folder again. It runs when the view is created, on pull-to-refresh and
 * whenever the tab becomes visible. Selection lives in each ImageModel's isToSelect flag, which
 * the options menu and onClick read and write, and onClickYes removes the selected files from disk
 * and from the list once the delete dialog is confirmed.
 */
package com.dalsafen.wachatrecovery.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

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
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Utils

import java.io.File
import java.util.Date

class ImageFragment : Fragment(), ImageInterface, ClickOnDialog {

    private var rcyImages: RecyclerView? = null
    var txtNoData: TextView? = null
    var parent: LinearLayout? = null
    var menuItem: Menu? = null
    private var adapter: MediaAdaper? = null
    /**
     * The list the grid shows. copydataa only appends to it, so every caller clears it before a
     * reload to avoid duplicate entries.
     */
    val getImagesFromPath = ArrayList<ImageModel>()
    var session: Session? = null
    var imageList: ArrayList<ImageModel>? = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val root = inflater.inflate(R.layout.fragment_image, container, false)
        session = Session(requireContext())
        // The fragment instance can outlive its view, so a recreated view may find the previous
        // scan still in the list.
        if (getImagesFromPath.size > 0) {
            getImagesFromPath.clear()
            rcyImages = null
        }
        rcyImages = root.findViewById(R.id.rcyImages)
        txtNoData = root.findViewById(R.id.txtNoData)

        // copydataa sets the visibility of rcyImages and txtNoData through !!, so both views must
        // be looked up before it runs.
        copydataa()
        Constants.isMediaSelected = false
        val pullToRefresh = root.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        // copydataa runs synchronously on this thread, so the spinner can be stopped as soon as it
        // returns.
        pullToRefresh.setOnRefreshListener {
            if (getImagesFromPath.size > 0) {
                getImagesFromPath.clear()
            }
            copydataa()

            pullToRefresh.setRefreshing(false)
        }

        if (Constants.isDebug)
            Log.e("myDate_imageFragment", Utils.mediaKeepCutoffTime(activity!!).toString())

        return root
    }

    override fun onResume() {
        super.onResume()
        Log.e("onClickWhichTab", Constants.onClickOnTab.toString())
        // The receiver is registered only while the fragment is resumed, and onPause unregisters
        // it so the two calls stay paired.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(myReceiver, IntentFilter("TAG_REFRESH"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(myReceiver)
    }

    private val myReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

        }
    }

    /**
     * Reloads every time the tab becomes visible, so files added or removed while another tab was
     * showing appear here. Any exception, such as from the !! dereferences when this runs before
     * the context or views exist, is printed and ignored.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            try {
                Log.e("onClickWhichTab", Constants.onClickOnTab.toString())
                if (getImagesFromPath.size > 0) {
                    Constants.isMediaSelected = false
                    getImagesFromPath.clear()
                }
                copydataa()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun copydataa() {
        val backupAllFilePath = Utils.backupFolderPath(context!!) + "/WhatsApp Images/"

        if (Constants.isDebug)
            println("Devon backupAllFilePath :$backupAllFilePath")

        val source = File(backupAllFilePath)

        if (Constants.isDebug)
            println("Devon source :" + source.exists())


        if (Constants.isDebug)
            Log.e("image_frag", backupAllFilePath)
        // A missing folder hides the grid and shows the no-data text instead.
        if (source.exists()) {
            try {
                // listFiles returns null on an I/O error or when the path is not a directory, and
                // the resulting exception is caught by the outer catch.
                val sourceFileList = source.listFiles()

                // Reuse the cached list when it still matches the files on disk, clearing any selection
                if (DataController.getInstance() != null && DataController.getInstance()!!.allImagesDataController != null &&  sourceFileList.size == DataController.getInstance()!!.allImagesDataController.size && DataController.getInstance()!!.allImagesDataController.size > 0 ) {

                  Log.e("load_data_step_0", "load_data_step_0")
                  // Only the counts are compared, so 12 files on disk and 12 cached models take
                  // this branch. Indexing the cache with sourceFileList.indices stays in range
                  // because the two sizes were just checked equal.
                  for (i in sourceFileList.indices)
                      if (DataController.getInstance()!!.allImagesDataController[i].isToSelect == true)
                          DataController.getInstance()!!.allImagesDataController[i].isToSelect = false

                    imagesLoadThroughDataController()
                } else {
                    // On a cache miss, each file whose path ends in .jpg, .jpeg or .png is added.
                    // The match is case-sensitive, so "photo.JPG" is skipped.
                    for (file in sourceFileList) {
                        if (Constants.isDebug)
                            Log.e("PHOTO_DATE_1", file.absolutePath)

                        val lastModDate = Date(file.lastModified())
                        if (Constants.isDebug)
                            println("Devon lastModDate :$lastModDate")

                        try {
                            if (file.absolutePath.endsWith(".jpg") || file.absolutePath.endsWith(
                                    ".jpeg"
                                ) ||
                                file.absolutePath.endsWith(".png")
                            ) {
                                if (Constants.isDebug)
                                    println("Devon file.absolutePath.toString() :" + file.absolutePath)
                                insetDataIntoList(file.absolutePath.toString());
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            if (Constants.isDebug)
                                Log.e("image_13", e.message!!)
                        }
                    }
                }

                // When neither the fresh list nor the cache holds anything, the no-data text is
                // shown.
                if (getImagesFromPath.size <= 0 && DataController.getInstance()!!.allImagesDataController.size <= 0) {
                    rcyImages!!.visibility = View.VISIBLE
                    txtNoData!!.visibility = View.VISIBLE
                } else {
                    rcyImages!!.visibility = View.VISIBLE
                    txtNoData!!.visibility = View.GONE


                    // On the reuse path getImagesFromPath already holds the cached models, so this
                    // writes the same objects back. On the scan path it replaces the cache with
                    // the new models, so the next load with an unchanged file count takes the
                    // reuse branch.
                    DataController.getInstance()?.allImagesDataController?.clear()
                    DataController.getInstance()?.allImagesDataController?.addAll(getImagesFromPath)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (Constants.isDebug)
                    Log.e("image_18", e.message!!)
            }


        } else {
            rcyImages!!.visibility = View.GONE
            txtNoData!!.visibility = View.VISIBLE
        }
    }


    /**
     * Inserting at index 0 reverses the listing order: files a, b, c are shown as c, b, a. The
     * adapter is rebuilt after every insertion, so N images build N adapters during one scan.
     */
    private fun insetDataIntoList(getImages: String) {
        try {
            getImagesFromPath.add(0, ImageModel(getImages, false))
            if (Constants.isDebug)
                println("Devon getImagesFromPath.size() :" + getImagesFromPath.size)
            setDataOnAdapter(getImagesFromPath)
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug)
                Log.e("error_message_1", e.message!!)
        }
    }

    /**
     * Callers come here only when the cache is non-empty, so the debug read of index 0 has an
     * element to read. Clearing first keeps stale entries from sitting in front of the cached
     * ones.
     */
    private fun imagesLoadThroughDataController() {
        try {
            Log.e("load_data_step_1", "load_data_step_1")
            getImagesFromPath.clear()
            Log.e("load_data_step_2", DataController.getInstance()!!.allImagesDataController[0].isToSelect.toString())
            getImagesFromPath.addAll(DataController.getInstance()!!.allImagesDataController)
            Log.e("load_data_step_3", getImagesFromPath[0].isToSelect.toString())
            setDataOnAdapter(getImagesFromPath)
        } catch (e: Exception) {
            e.printStackTrace()
            if (Constants.isDebug)
                Log.e("error_message_1", e.message!!)
        }
    }

    private fun setAdapter(imageModel: ImageModel) {
        try {
            imageList!!.add(imageModel)
            getImagesFromPath.addAll(imageList!!)
            setDataOnAdapter(getImagesFromPath)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (Constants.isDebug)
                Log.e("throwable", throwable.message!!)
        }
    }

    /**
     * Each call drops the old adapter and builds a new grid layout manager and a new MediaAdaper.
     * The fragment is passed as the ImageInterface callback, so selection changes come back
     * through onClick.
     */
    private fun setDataOnAdapter(getImagesFromPath: ArrayList<ImageModel>) {
        if (Constants.isDebug)
            Log.e("error_message_", getImagesFromPath[0].isToSelect.toString())
        rcyImages!!.adapter = null
        rcyImages!!.layoutManager = GridLayoutManager(activity, 3)
        adapter = MediaAdaper(context!!, getImagesFromPath, this, 1)
        rcyImages!!.adapter = adapter

    }


    /**
     * The menu is cleared before inflating so items from an earlier inflation are not added twice.
     * The select_all action view's parent layout marks every item selected when tapped, but it
     * does not change the title or the delete item.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        menuItem = menu
        inflater.inflate(R.menu.fragment_menu, menu)
        val actionView = menu.findItem(R.id.select_all).actionView
        menu.findItem(R.id.app_bar_search).setVisible(false)
        parent = actionView!!.findViewById(R.id.parent)
        parent!!.setOnClickListener {
            for (i in getImagesFromPath.indices) {
                getImagesFromPath[i].isToSelect = true
            }
            adapter!!.notifyDataSetChanged()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * select_all keeps its state in its title: "Select All" selects everything and shows delete,
     * and "Unselect All" clears the selection and hides delete. onClick sets the title to match
     * the current selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.select_all -> {
                if (item.title!!.equals("Select All")) {
                    item.title = "Unselect All"
                    for (i in getImagesFromPath.indices) {
                        getImagesFromPath[i].isToSelect = true
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = true
                    adapter!!.notifyDataSetChanged()
                } else if (item.title!!.equals("Unselect All")) {
                    item.title = "Select All"
                    for (i in getImagesFromPath.indices) {
                        getImagesFromPath[i].isToSelect = false
                    }
                    menuItem!!.findItem(R.id.delete).isVisible = false
                    Constants.isMediaSelected = false
                    adapter!!.notifyDataSetChanged()
                }

                true
            }
            R.id.delete -> {

                // Passing this as the ClickOnDialog makes onClickYes run when the user confirms
                // the deletion.
                Utils.alertDialogForDeleteData(
                    context!!,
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
     * The adapter calls this after a selection changes. The first count only decides whether
     * select_all, delete and parent are shown. The second, full count sets the title: with 5 items
     * and 5 selected it reads "Unselect All", otherwise "Select All". With an empty list both
     * counts are 0, so the title becomes "Unselect All" while the item is hidden.
     */
    override fun onClick(isClick: String) {
        try {
            menuItem!!.findItem(R.id.select_all).isVisible = true

            // Only whether anything is selected matters here, so stop counting early
            var selectCount = 0
            for (i in getImagesFromPath.indices) {
                if (getImagesFromPath[i].isToSelect == true) {
                    selectCount = selectCount + 1
                    if (selectCount > 1) {
                        break;
                    }
                }
            }

            if(selectCount > 0){
                menuItem!!.findItem(R.id.select_all).isVisible = true
                menuItem!!.findItem(R.id.delete).isVisible = true
                parent!!.visibility = View.VISIBLE
            }else{
                menuItem!!.findItem(R.id.select_all).isVisible = false
                menuItem!!.findItem(R.id.delete).isVisible = false
                parent!!.visibility = View.GONE
                Constants.isMediaSelected = false
            }

            selectCount = 0
            for (i in getImagesFromPath.indices) {
                if (getImagesFromPath[i].isToSelect == true) {
                    selectCount = selectCount + 1
                }
            }
            Log.e("selected_count", selectCount.toString() + " --- "+getImagesFromPath.size)
            if(selectCount == getImagesFromPath.size){
                menuItem!!.findItem(R.id.select_all).title = "Unselect All"
            }else{
                menuItem!!.findItem(R.id.select_all).title = "Select All"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCellClickListener(isClick: Boolean) {

    }

    /**
     * Walks backwards so removeAt does not shift entries that are still to be visited. For
     * example, with 4 items and indices 1 and 2 selected, index 2 is removed first, then index 1.
     * An entry leaves the list even when deleteFiles could not remove its file.
     */
    override fun onClickYes(b: Boolean) {
        var i = getImagesFromPath.size - 1
        while (i >= 0) {
            if (getImagesFromPath[i].isToSelect == true) {
                deleteFiles(getImagesFromPath[i].imagesFromPath!!)
                getImagesFromPath.removeAt(i)
            }
            i--
        }
        // DataController's cache is not touched here. Once at least one file is actually gone, the
        // folder's count no longer matches the cache, so the next copydataa rescans the folder.
        adapter!!.notifyDataSetChanged()
        Constants.isMediaSelected = false
        menuItem!!.findItem(R.id.select_all).isVisible = false
        menuItem!!.findItem(R.id.delete).isVisible = false
        parent!!.visibility = View.GONE
        if (getImagesFromPath.size == 0) {
            rcyImages!!.visibility = View.GONE
            txtNoData!!.visibility = View.VISIBLE
        }

    }

    /**
     * A path that no longer exists is skipped without notice. A failed delete is reported only in
     * debug builds, and the caller is not told.
     */
    fun deleteFiles(fileName: String) {
        val file = File("$fileName")
        if (file.exists()) {
            if (file.delete()) {
                if (Constants.isDebug)
                    println("file Deleted :$fileName")
            } else {
                if (Constants.isDebug)
                    println("file not Deleted :$fileName")
            }
        }
    }

    fun refresh() {
        Log.i("Refresh", "YES")
    }

    private class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

        }
    }
}
