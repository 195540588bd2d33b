/*
 * Settings screen that keeps six per-media switches in step with toggles stored in Session and
 * offers two erase actions behind confirmation dialogs. onCreate loads the saved states into the
 * switches before it attaches listeners. After that, every flip goes through onCheckedChanged
 * straight back into Session. Clicks go through onClick to go back, open the FAQ, or open one of
 * the dialogs. The chat dialog empties the person and message tables, and it can also remove the
 * backup folder and favourites; the media dialog removes only the folder and favourites.
 */
package com.dalsafen.wachatrecovery.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.ads.AdView
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.Util
import com.dalsafen.wachatrecovery.database.AppDatabase
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.DataController
import com.dalsafen.wachatrecovery.utils.Session
import com.dalsafen.wachatrecovery.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

class SettingActivity : AppCompatActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Created first in onCreate; the switch setup and every toggle write go through it.
     */
    lateinit var session: Session
    lateinit var switchImage: SwitchCompat
    lateinit var switchVideo: SwitchCompat
    lateinit var switchVoice: SwitchCompat
    lateinit var switchStatus: SwitchCompat
    lateinit var switchAudio: SwitchCompat
    lateinit var switchDocument: SwitchCompat
    lateinit var txtEraseAllMsgs: TextView
    lateinit var imgProfile: CircleImageView
    lateinit var txtUserNAme: TextView
    lateinit var rlEarseAllData: RelativeLayout
    lateinit var rlEarseAllMedia: RelativeLayout
    lateinit var rlFaqData: RelativeLayout
    lateinit var imgBack: ImageView
    lateinit var mToolbar: Toolbar
    private lateinit var banner_bottom: AdView
    private lateinit var bottom_banner_lay: RelativeLayout
    /**
     * Stays null until onCreate assigns it; the erase dialog's non-null assertions depend on that
     * having happened.
     */
    var mDb: AppDatabase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        session = Session(this)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.title = ""

        banner_bottom = findViewById(R.id.banner_bottom)
        bottom_banner_lay = findViewById(R.id.bottom_banner_lay)
        imgBack = findViewById(R.id.imgBack)
        imgProfile = findViewById(R.id.imgProfile)
        txtUserNAme = findViewById(R.id.txtUserNAme)
        switchImage = findViewById(R.id.switchImage)
        switchVideo = findViewById(R.id.switchVideo)
        switchVoice = findViewById(R.id.switchVoice)
        switchStatus = findViewById(R.id.switchStatus)
        switchAudio = findViewById(R.id.switchAudio)
        switchDocument = findViewById(R.id.switchDocument)
        rlFaqData = findViewById(R.id.rlFaqData)
        rlEarseAllData = findViewById(R.id.rlEarseAllData)
        rlEarseAllMedia = findViewById(R.id.rlEarseAllMedia)
        txtEraseAllMsgs = findViewById(R.id.txtEraseAllMsgs)

        // States are restored before the listeners are attached, so setting isChecked here does
        // not fire onCheckedChanged and write the same values back into Session.
        switchImage.isChecked = session.getImageSettingToggle()
        switchVideo.isChecked = session.getVideoSettingToggle()
        switchVoice.isChecked = session.getVoiceSettingToggle()
        switchStatus.isChecked = session.getStatusSettingToggle()
        switchAudio.isChecked = session.getAudioSettingToggle()
        switchDocument.isChecked = session.getDocumentSettingToggle()

        switchImage.setOnCheckedChangeListener(this)
        switchVideo.setOnCheckedChangeListener(this)
        switchVoice.setOnCheckedChangeListener(this)
        switchStatus.setOnCheckedChangeListener(this)
        switchAudio.setOnCheckedChangeListener(this)
        switchDocument.setOnCheckedChangeListener(this)
        imgBack.setOnClickListener(this)
        rlFaqData.setOnClickListener(this)
        rlEarseAllData.setOnClickListener(this)
        rlEarseAllMedia.setOnClickListener(this)

        // The shared header hides the profile picture and shows the settings title instead of a
        // user name.
        imgProfile.visibility = View.GONE
        txtUserNAme.text = getString(R.string.st_setting)

        mDb = AppDatabase.getInstance(this)

        // loadAd also runs in onResume, which follows onCreate, so a fresh launch requests the
        // banner twice.
        Utils.loadAd(banner_bottom,applicationContext)


    }

    override fun onResume() {
        super.onResume()
        Utils.loadAd(banner_bottom,applicationContext)
    }

    /**
     * Only the four views registered in onCreate send clicks here; any other id falls through and
     * does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> finish()
            R.id.rlEarseAllData -> showPopUp()
            R.id.rlEarseAllMedia -> showPopUpMedia()
            R.id.rlFaqData -> {
                startActivity(Intent(this, FAQActivity::class.java))
            }
        }

    }


    /**
     * Each switch saves its new state at once, so there is no separate save step. For example,
     * turning switchVideo off calls setVideoSettingToggle(false) right away.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {

            R.id.switchAudio ->
            {
                session.setAudioSettingToggle(isChecked)
                Log.i("switch_compat", "" + isChecked)
            }

            R.id.switchDocument ->
            {
                session.setDocumentSettingToggle(isChecked)
                Log.i("switch_compat2", "" + isChecked)
            }
            R.id.switchImage ->
            {
                session.setImageSettingToggle(isChecked)
                Log.i("switch_compat", "" + isChecked)
            }
            R.id.switchStatus ->
            {
                session.setStatusSettingToggle(isChecked)
                Log.i("switch_compat2", "" + isChecked)
            }
            R.id.switchVideo ->
            {
                session.setVideoSettingToggle(isChecked)
                Log.i("switch_compat2", "" + isChecked)
            }
            R.id.switchVoice ->
            {
                session.setVoiceSettingToggle(isChecked)
                Log.i("switch_compat", "" + isChecked)
            }
        }
    }


    /**
     * The dialog cannot be cancelled by the back key or by an outside tap, so only Cancel or Yes
     * can close it.
     */
    fun showPopUp() {
        var dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_erase_chat_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        var txtCancel = dialog.findViewById<TextView>(R.id.txtCancel)
        var txtYes = dialog.findViewById<TextView>(R.id.txtYes)
        val checkbox = dialog.findViewById<CheckBox>(R.id.checkbox)
        checkbox.setOnCheckedChangeListener { buttonView, isChecked -> checkbox.isChecked = isChecked }

        txtCancel.setOnClickListener {
            dialog.dismiss()
        }
        txtYes.setOnClickListener {

            // Both tables are emptied whether or not the checkbox is ticked; the checkbox only
            // widens the erase to files and favourites.
            mDb!!.chatDao().nukeTablePerson()
            mDb!!.chatDao().nukeTableMessage()
            // When ticked, backed-up media files and favourites are erased as well
            if (checkbox.isChecked) {
                // deleteRecursive also removes the backup folder itself, not only its contents,
                // and it clears the in-memory chat list.
                val path = Utils.backupFolderPath(this) + "/"
                deleteRecursive(File(path))
                // The in-memory favourites are cleared first and then saved under
                // "favouriteFiles". That way the empty list, not the old one, is what gets read
                // back later.
                DataController.getInstance()!!.favouriteDataControllerList.clear()
                Util.saveSerializedObject(
                    this,
                    "favouriteFiles",
                    DataController.getInstance()!!.favouriteDataControllerList
                )
                // This local broadcast is sent only after the files and favourites have been
                // removed, so any receiver sees the emptied state.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("TAG_REFRESH_7"))
            }

            // The flag is set on every confirmed erase, with or without the checkbox ticked.
            Constants.clearAllChat = true

            dialog.dismiss()

        }
        // This runs every time the dialog opens, before the user chooses Cancel or Yes.
        session.setIsInstructionPopupShow(true)
        dialog.show()
    }

    /**
     * This dialog also cannot be cancelled, and it leaves the database tables and
     * Constants.clearAllChat untouched.
     */
    fun showPopUpMedia() {
        var dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_erase_media_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        var txtCancel = dialog.findViewById<TextView>(R.id.txtCancel)
        var txtYes = dialog.findViewById<TextView>(R.id.txtYes)

        txtCancel.setOnClickListener {
            dialog.dismiss()
        }
        txtYes.setOnClickListener {
            val path = Utils.backupFolderPath(this) + "/"
            // Yes runs the same steps as the ticked-checkbox branch of the chat dialog, in the
            // same order: remove the folder, clear and save favourites, then broadcast.
            deleteMediaRecursive(File(path))
            DataController.getInstance()!!.favouriteDataControllerList.clear()
            Util.saveSerializedObject(
                this,
                "favouriteFiles",
                DataController.getInstance()!!.favouriteDataControllerList
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("TAG_REFRESH_7"))
            dialog.dismiss()

        }
        dialog.show()
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries. It
     * clears the chat list once per entry it visits, so a folder holding three files clears it
     * four times. The list is reached with safe calls, so nothing happens if the controller or its
     * list is null.
     */
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteRecursive(child)

        fileOrDirectory.delete()
        DataController.getInstance()?.chatListDataController?.clear()

    }

    /**
     * Only the top folder's listing is asserted non-null. Each child is removed through
     * deleteRecursive, so nested entries also clear the chat list, while the top folder itself is
     * deleted without doing so.
     */
    fun deleteMediaRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles()!!)
                deleteRecursive(child)

        fileOrDirectory.delete()
    }


    /**
     * Returns false only when the directory does not exist. Otherwise it deletes plain files,
     * recurses into subdirectories and ignores their results, and returns whether the directory
     * itself was deleted. A null listing is skipped, so the directory is still attempted.
     */
    private fun deleteDirectory(directory: File): Boolean {
        Log.e("delete_file_step_1", directory.absolutePath)
        if (directory.exists()) {

            Log.e("delete_file_step_2", "" + directory.exists())
            val files = directory.listFiles()
            if (files != null) {
                for (i in files.indices) {
                    Log.e("delete_file_step_3", "" + files[i].absolutePath)
                    if (files[i].isDirectory) {
                        Log.e("delete_file_step_4", "" + files[i].absolutePath)
                        deleteDirectory(files[i])
                    } else {
                        Log.e("delete_file_step_4.1", "" + files[i].absolutePath)
                        files[i].delete()
                    }
                }
            }
        } else {
            return false
        }
        return directory.delete()
    }

}
