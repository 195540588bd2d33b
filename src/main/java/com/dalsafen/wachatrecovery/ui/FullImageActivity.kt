/*
 * Shows the image whose URI string arrives in the "imageUri" extra in a zoomable view. Tapping the
 * detail icon opens a dialog listing the file name, size, path and modification time.
 */
package com.dalsafen.wachatrecovery.ui

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jsibbold.zoomage.ZoomageView
import com.dalsafen.wachatrecovery.R

import java.io.File
import java.util.Date

class FullImageActivity : AppCompatActivity() {
    var imgFullImageView: ZoomageView? = null
    var imgDetail: ImageView? = null
    var stringImage: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_full_image)
        // The same string serves as a URI for display and as a file path for the details, so the
        // size and date are correct only when it is a plain file path. Uri.parse throws if the
        // extra is missing.
        stringImage = intent.getStringExtra("imageUri")
        imgFullImageView = findViewById(R.id.imgFullImageView)
        imgDetail = findViewById(R.id.imgDetail)
        val uri = Uri.parse(stringImage)
        imgFullImageView!!.setImageURI(uri)
        imgDetail!!.setOnClickListener(View.OnClickListener {
            showAlertDialog()
        })
    }

    fun showAlertDialog() {
        val path = stringImage
        val file = File(path)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not close the dialog; only the cross button dismisses
        // it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.image_detail_popup)
        val filename = dialog.findViewById<View>(R.id.filename_txtView) as TextView
        // Takes the text after the last '/', so "/a/b/c.jpg" shows "c.jpg".
        filename.text = path!!.substring(path.lastIndexOf("/") + 1)
        val filesize = dialog.findViewById<View>(R.id.filesize_txtView) as TextView
        // Integer division rounds down, so 1500 bytes shows "1 KB"; a missing file has length 0
        // and shows "0 KB".
        filesize.text = "${file.length() / 1024} KB"
        val filepath = dialog.findViewById<View>(R.id.filepath_txtView) as TextView
        filepath.text = stringImage
        val filemodifiedDate = dialog.findViewById<View>(R.id.filemodifiedDate_txtView) as TextView
        filemodifiedDate.text = Date(file.lastModified()).toString()
        val crossBtn = dialog.findViewById<View>(R.id.cross_btn) as ImageView
        crossBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
