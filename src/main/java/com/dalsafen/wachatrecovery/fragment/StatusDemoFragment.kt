/*
 * Finds saved status files and shows them in a RecyclerView on a swipe-to-refresh screen.
 * getStatus chooses how to scan by Android version: from Q onward it goes through a persisted
 * document tree grant, and below Q it lists the status directory on disk. Both scanners work on a
 * background thread and collect results into a local list. They then post to the main looper,
 * which replaces imagesList, attaches a new StatusDemoAdapter and updates the message, progress
 * bar and refresh spinner. Every posted block reads the lateinit views, so they must be assigned
 * before getStatus runs.
 */
package com.dalsafen.wachatrecovery.fragment

import android.content.UriPermission
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.StatusDemoAdapter
import com.dalsafen.wachatrecovery.model.Status
import com.dalsafen.wachatrecovery.utils.Common
import java.io.File
import java.util.Arrays
import java.util.concurrent.Executors

class StatusDemoFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var messageTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var imageAdapter: StatusDemoAdapter
    /**
     * Backing list handed to each new adapter. It is only cleared and refilled inside blocks
     * posted to the main thread, never from the scanning threads.
     */
    private val imagesList = ArrayList<Status>()
    /**
     * Passed both to every StatusDemoAdapter built here and to Common.copyFile.
     */
    private lateinit var container:RelativeLayout
    private lateinit var swipeRefreshLayout:SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_status_demo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

        private fun getStatus() {

            // Q and later never check STATUS_DIRECTORY; they rely entirely on a persisted tree URI
            // grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                executeNew()
            }else{
                // Below Q the folder must exist. If it is missing, the message and toast are shown
                // and the spinner stops, but progressBar keeps its current visibility.
                if (Common.STATUS_DIRECTORY.exists()) {
                    executeOld()
                } else {
                    messageTextView.visibility = View.VISIBLE
                    messageTextView.text = getString(R.string.cant_find_whatsapp_dir)
                    Toast.makeText(activity, getString(R.string.cant_find_whatsapp_dir),
                        Toast.LENGTH_SHORT
                    ).show()
                    swipeRefreshLayout.isRefreshing = false
                }
            }

        }

        // Lists the .jpg statuses found directly in the status directory
        private fun executeOld() {
            // Each call gets its own single-thread executor, so two quick refreshes can scan in
            // parallel. Each one posts its own full list.
            val myExecutor = Executors.newSingleThreadExecutor()
            myExecutor.execute {
                // Bound to the main looper so the posted blocks may touch views from this
                // background thread.
                val myHandler = Handler(Looper.getMainLooper())

                val files: Array<out File?> =
                    Common.STATUS_DIRECTORY.listFiles()
                // Each refresh fills its own list, which replaces the shown one on the main
                // thread instead of adding duplicates to the previous result.
                val found = ArrayList<Status>()
                if (files.size > 0) {
                    // File's natural ordering compares pathnames, so all entries share a parent
                    // and end up in name order: "a.jpg" comes before "b.jpg".
                    Arrays.sort(files)
                    run {
                        var i: Int = 0
                        val length: Int = files.size
                        while (i < length) {
                            val file: File = files.get(i)!!
                            // This is a substring test, so any name containing ".nomedia" is
                            // skipped, not only the marker file itself.
                            if (!file.getName()
                                    .contains(".nomedia")
                            ) {
                                val status: Status =
                                    Status(
                                        file,
                                        file.getName(),
                                        file.getAbsolutePath(),
                                        false
                                    )

                                // Videos are dropped, and the extension check is case-sensitive.
                                // "x.jpg" is kept, while "x.JPG" and "x.png" are not.
                                if (!status.isVideo) {
                                    if (status.title!!.endsWith(".jpg")) {
                                        Log.e(
                                            "StatusDemoAdapter_3", status.path!!.toString()
                                        )
                                        found.add(status)
                                    }

                                }
                            }
                            i++
                        }
                    }
                    // Runs on the main thread after the scan finishes. The visible list is swapped
                    // in one step, so the adapter never sees a half-filled list.
                    myHandler.post(Runnable {
                        imagesList.clear()
                        imagesList.addAll(found)
                        // An empty result here means the folder had entries, but none passed the
                        // .nomedia, video and .jpg filters.
                        if (imagesList.size <= 0) {
                            messageTextView.visibility = View.VISIBLE
                            messageTextView.text = getString(R.string.no_files_found)
                        } else {
                            messageTextView.visibility = View.GONE
                            messageTextView.text = ""
                        }

                        Log.e(
                            "StatusDemoAdapter_0", imagesList.toString()
                        )

                        // A fresh adapter is built on every refresh around the same imagesList
                        // instance.
                        imageAdapter = StatusDemoAdapter(
                            imagesList, container
                        )
                        recyclerView.adapter = imageAdapter
                        imageAdapter.notifyItemRangeChanged(
                            0,
                            imagesList.size
                        )
                        progressBar.visibility = View.GONE
                    })
                } else {
                    // The directory listing was empty. The message is shown with a toast, and the
                    // list is left as it was from any earlier refresh.
                    myHandler.post(Runnable {
                        progressBar.visibility = View.GONE
                        messageTextView.visibility = View.VISIBLE
                        messageTextView.text = getString(R.string.no_files_found)
                        Toast.makeText(
                            activity,
                            getString(R.string.no_files_found),
                            Toast.LENGTH_SHORT
                        ).show()
                    })
                }
                // Posted after whichever block was posted above. The main looper runs them in
                // order, so the spinner stops only after the list or the message has been updated.
                myHandler.post { swipeRefreshLayout.isRefreshing = false }
            }
        }

        // Lists the statuses through the first persisted tree URI permission and copies each one
        private fun executeNew() {
            val myExecutor = Executors.newSingleThreadExecutor()
            myExecutor.execute {
                val mainLooper = Looper.getMainLooper()
                val myHandler = Handler(mainLooper)
                // requireActivity throws if the fragment is no longer attached when this
                // background task starts.
                val contentResolver = requireActivity().getContentResolver()
                // Only the first persisted grant is scanned. With no grants there is no tree.
                val uriPermissions: MutableList<UriPermission> =
                    contentResolver.getPersistedUriPermissions()
                // fromTreeUri wraps the granted URI as a directory. A missing grant yields null
                // and takes the no-files branch below.
                val documentFile = uriPermissions.firstOrNull()?.let { DocumentFile.fromTreeUri(
                    requireActivity(),
                    it.getUri()
                ) }
                val found = ArrayList<Status>()
                if (documentFile == null) {
                    myHandler.post(Runnable {
                        progressBar.visibility = View.GONE
                        messageTextView.visibility = View.VISIBLE
                        messageTextView.text = getString(R.string.no_files_found)
                        Toast.makeText(
                            activity,
                            getString(R.string.no_files_found),
                            Toast.LENGTH_SHORT
                        ).show()
                        swipeRefreshLayout.isRefreshing = false
                    })
                } else {
                    // Children of the granted tree. Only those whose names contain ".Statuses" are
                    // scanned, so the grant is expected to point at the folder holding it.
                    val files: Array<DocumentFile> = documentFile.listFiles()
                    if (files.size > 0) {
                        val len: Int = files.size

                        for (i in 0 until len) {
                            val aFile: DocumentFile = files[i]
                            // Every matching child is scanned, and their files are all added to
                            // the same result list.
                            if (aFile.name!!.contains(".Statuses")) {
                                val statusFiles: Array<DocumentFile>  =
                                    aFile.listFiles()
                                val statusCount: Int = statusFiles.size

                                for(j in 0 until statusCount){
                                    val statusName = statusFiles[j].name
                                    // Unlike the pre-Q path, there is no extension or video filter
                                    // here. Every entry except .nomedia is listed.
                                    if (!statusName!!.contains(".nomedia")) {
                                        Log.e(
                                            "Status_url_", statusFiles[j].getUri().toString()
                                        )
                                        val status: Status  =
                                            Status(statusFiles[j])
                                        found.add(status)
                                        // Each status is copied on this background thread as it is
                                        // found, before anything is posted to the screen.
                                        Common.copyFile(status, requireContext(),container)
                                    }
                                }
                            }
                          }

                        // Same main-thread swap as the pre-Q path, but here the spinner is stopped
                        // inside the block itself.
                        myHandler.post(Runnable {
                            imagesList.clear()
                            imagesList.addAll(found)
                            if (imagesList.size <= 0) {
                                messageTextView.visibility = View.VISIBLE
                                messageTextView.text = getString(R.string.no_files_found)
                            } else {
                                messageTextView.visibility = View.GONE
                                messageTextView.text = ""
                            }
                            Log.e(
                                "StatusDemoAdapter_1", imagesList.toString()
                            )
                            imageAdapter = StatusDemoAdapter(
                                imagesList, container
                            )
                            recyclerView.adapter = imageAdapter
                            imageAdapter.notifyItemRangeChanged(
                                0,
                                imagesList.size
                            )
                            progressBar.visibility = View.GONE
                            swipeRefreshLayout.isRefreshing = false
                        })
                    } else {
                        // The granted tree has no children at all, so no ".Statuses" folder could
                        // be looked for.
                        myHandler.post(Runnable {
                            progressBar.visibility = View.GONE
                            messageTextView.visibility = View.VISIBLE
                            messageTextView.text = getString(R.string.no_files_found)
                            Toast.makeText(
                                activity,
                                getString(R.string.no_files_found),
                                Toast.LENGTH_SHORT
                            ).show()
                            swipeRefreshLayout.isRefreshing = false
                        })
                    }
                }
            }
        }

    /**
     * Turns the path part of a tree URI into a file path on the primary volume. Any other input
     * returns an empty string.
     */
    fun convertTreeUriToFilePath(uriPath: String): String {
        var filePath = ""

        // The string is split on every colon and the third piece is used. For example,
        // "/tree/primary:Android:media" splits into "/tree/primary", "Android" and "media", giving
        // "/storage/emulated/0/media".
        if (uriPath.startsWith("/tree/primary:")) {
            // Map the primary volume to its path under /storage/emulated/0
            filePath = "/storage/emulated/0/" + uriPath.split(":")[2]
            Log.e("whatsapp_access_10",filePath)
        }

        return filePath
    }

    fun copyFileinDEsFolder(srcpath: String){

    }
}
