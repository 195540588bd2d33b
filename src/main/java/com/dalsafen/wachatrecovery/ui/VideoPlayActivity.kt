/*
 * Plays one video whose URI string arrives in the "uri" intent extra, using a VideoView with a
 * MediaController anchored to it. The header title is fixed to "Video", the profile image is
 * hidden and the back icon closes the activity.
 */
package com.dalsafen.wachatrecovery.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dalsafen.wachatrecovery.R
import de.hdodenhof.circleimageview.CircleImageView

class VideoPlayActivity : AppCompatActivity() {

    var uriString: String? = ""
    var mToolbar: Toolbar? = null
    lateinit var txtUserNAme: TextView
    lateinit var imgBack: ImageView
    lateinit var imgProfile: CircleImageView
    lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        // Null when the caller did not supply the "uri" extra.
        uriString = intent.getStringExtra("uri")
        println("uriString:-$uriString")
        txtUserNAme = findViewById<View>(R.id.txtUserNAme) as TextView
        txtUserNAme.setText("Video")
        videoView = findViewById<View>(R.id.videoView) as VideoView
        imgBack = findViewById<View>(R.id.imgBack) as ImageView
        imgProfile = findViewById<View>(R.id.imgProfile) as CircleImageView
        imgProfile.visibility = View.GONE

        imgBack.setOnClickListener { finish() }

        // The controller is anchored to the VideoView so its playback bar shows over the video.
        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        val uri: Uri = Uri.parse(uriString)
        videoView.setMediaController(controller)
        videoView.setVideoURI(uri)
        videoView.requestFocus()
        // start is called after the URI is set, and playback begins once the video has been
        // prepared.
        videoView.start()
    }
}
