/*
 * Shows the image files found in one fixed WhatsApp media folder on external storage as a
 * three-column grid. On create, the activity first makes sure its own folder under Android/media
 * exists. It then scans the WhatsApp Images folder and, if that folder is present, hands the
 * matching paths to the adapter setup, which wraps each one in an ImageModel.
 */
package com.dalsafen.wachatrecovery.ui

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.Interfaces.ImageInterface
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.ImagesAdapter
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.utils.Constants
import java.io.File

class ImagesActivity : AppCompatActivity() {

    private var rcyImages: RecyclerView? = null

    private var adapter: ImagesAdapter? = null

    var getImagesFromPath : ArrayList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images)
        rcyImages = findViewById(R.id.rcyImages);

        // The folder path is the external storage root plus Android/media plus this app's package
        // name; mkdir creates only the last level, so Android/media must already exist.
        val file = File(
            Environment.getExternalStorageDirectory().toString() + "/Android/media/" + this.packageName
        )
        if (!file.exists()) {
            file.mkdir()
            if (Constants.isDebug) Toast.makeText(
                this,
                "Folder Created At :" + file.path,
                Toast.LENGTH_LONG
            ).show()
        } else {
            if (Constants.isDebug) Toast.makeText(
                this,
                "Folder Already At :" + file.path,
                Toast.LENGTH_LONG
            ).show()
        }
        // Runs after rcyImages is bound, which setDataOnAdapter relies on when it dereferences it
        // with !!.
        getAllImages()

    }

    private fun getAllImages() {
        try {
            val images_data_path: File = File(
                Environment.getExternalStorageDirectory()
                    .toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images/"
            )
            if (images_data_path.exists()) {
                Log.e("getImagesFromPath_0", "getImagesFromPath")
                val listFile: ArrayList<String> = ArrayList<String>()
                // listFiles returns only the folder's direct children; if it returns null, the
                // non-null declaration throws and the catch below handles it, leaving the grid
                // without an adapter.
                val files: Array<File> = images_data_path.listFiles()
                for (i in files.indices) {
                    // The suffix tests are case sensitive: given a.jpg, b.PNG and c.mp4, only
                    // a.jpg is kept.
                    if (files[i].absolutePath.endsWith(".jpg") || files[i].absolutePath.endsWith(".jpeg") || files[i].absolutePath.endsWith(
                            ".png"
                        )
                    ) {
                        listFile.add(files[i].absolutePath)
                    }
                }
                Log.e("getImagesFromPath_1", listFile.toString())
                setDataOnAdapter(listFile)
            } else {
                Log.e("getImagesFromPath_2", "getImagesFromPath")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDataOnAdapter(getImagesFromPath: ArrayList<String>) {
        // Every path becomes an ImageModel with false as its second value, and both listener
        // callbacks do nothing.
        adapter = ImagesAdapter(this, getImagesFromPath.mapTo(ArrayList()) { ImageModel(it, false) }, object : ImageInterface {
            override fun onClick(uri: String) {}
            override fun onCellClickListener(isClick: Boolean) {}
        })
        rcyImages!!.layoutManager = GridLayoutManager(this, 3)
        rcyImages!!.adapter = adapter
    }


}
