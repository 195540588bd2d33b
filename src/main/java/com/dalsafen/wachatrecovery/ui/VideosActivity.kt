/*
 * Scans a fixed folder under the external storage's Android/media path for .mp4 files and shows
 * them in a three-column grid through VideosAdapter. Reading the allVideos property in onCreate
 * runs the scan, which fills getVideosFromPath and then builds the adapter. Each path is wrapped
 * as ImageModel(path, false), and the click callbacks do nothing.
 */
package com.dalsafen.wachatrecovery.ui

import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.Interfaces.ImageInterface
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.VideosAdapter
import com.dalsafen.wachatrecovery.model.ImageModel
import java.io.File

class VideosActivity : AppCompatActivity() {

    private lateinit var rcyVideos: RecyclerView
    private var adapter: VideosAdapter? = null
    /**
     * The scan appends to this list without clearing it, keeping paths in listFiles order.
     */
    var getVideosFromPath = java.util.ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videos)
        rcyVideos = findViewById(R.id.rcyVideos)
        // The property's value is Unit; reading it only runs the getter.
        allVideos
    }

    // Collects the .mp4 files from the WhatsApp video folder
    private val allVideos: Unit

    /**
     * Only the folder's direct entries are checked, so files in subfolders are never listed.
     */
    private get() {
        val fileFromPath = File(
            Environment.getExternalStorageDirectory().toString() +
                    "/Android/media/com.whatsapp" +
                    "/WhatsApp/Media/WhatsApp Video/"
        )
        if (fileFromPath.exists()) {
            Log.e("getImagesFromPath_0", "getImagesFromPath")
            // listFiles returns null on an I/O error or when the path is not a directory, and that
            // case is treated as an empty folder.
            val listFile = fileFromPath.listFiles() ?: emptyArray()

            for (file in listFile) {
                var r_path = file.absolutePath;
                // The suffix test is case-sensitive, so "clip.MP4" is skipped.
                if (r_path.endsWith(".mp4")) {
                    getVideosFromPath.add(file.absolutePath)
                }
            }
            Log.e("getImagesFromPath_1", getVideosFromPath.toString())
            // The adapter is set only when the folder exists; otherwise the RecyclerView has no
            // adapter.
            setDataOnAdapter(getVideosFromPath)
        } else {
            Log.e("getImagesFromPath_2", "getImagesFromPath")
        }
    }

    private fun setDataOnAdapter(getVideosFromPath: java.util.ArrayList<String>) {
        adapter = VideosAdapter(this, getVideosFromPath.mapTo(ArrayList()) { ImageModel(it, false) }, object : ImageInterface {
            override fun onClick(uri: String) {}
            override fun onCellClickListener(isClick: Boolean) {}
        })
        rcyVideos.layoutManager = GridLayoutManager(this, 3)
        rcyVideos.adapter = adapter
    }
}
