/*
 * Holds process-wide settings and mutable flags in one object, so every caller reads and writes
 * the same values for as long as the process lives. It also supplies fixed values: a request code,
 * permission names, day lengths in milliseconds, and a folder path with matching document URIs.
 * Two helpers print only when isDebug is set and check whether a service is running by class name.
 */
package com.dalsafen.wachatrecovery.utils

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.net.Uri

object Constants {

    var onBackPressOrKill = true
    val mypreference = "mypref"
    /**
     * The reference never changes, but its contents are shared, so clearing or adding items
     * affects every reader.
     */
    val getImagesFromPath: ArrayList<String> = arrayListOf()

    var isRowSelected = false

    var isImageSelected = false

    var isVideoSelected = false

    var isDocumentSelected = false

    var isStatusSelected = false

    var isFavouriteSelected = false

    var isAudioSelected = false

    var isVoiceSelected = false

    var isChatSelectedForDelete = false

    var isMediaSelected = false

    var clearAllChat = false

    var isMethodCall = false

    var idAdShow = true


    const val StorageAccessCode = 104

    const val privacy_policy: String = "https://www.appmaker.example/privacy-policy"

    const val WriteStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    const val WriteStoragePermission_33 = Manifest.permission.READ_MEDIA_IMAGES
    @JvmField
    var isDebug = false

    var globalVariableTimeMilis: Long? = 0


    /**
     * 24*60*60*1000 = 86,400,000 ms, which is one day and fits in Int.
     */
    var InterstitialAdTimeInterval: Int = 24 * 60 * 60 * 1000

    /**
     * 7*24*60*60*1000 = 604,800,000 ms; this is Int arithmetic, so a much larger factor would
     * overflow without any error.
     */
    var dayDifferenceOfSevenDays =
        7*24 * 60 * 60 * 1000

    var dayDifferenceOfOneDays =
        24 * 60 * 60 * 1000

    var onClickOnTab: Int = 0

    // Prints only in debug mode
    fun Systeam_out_println(args: String) {
        if (isDebug) {
            println(args)
        }
    }

    /**
     * postLink and postLinkVoiceNotes point at the same folder as document-tree URIs, with each
     * "/" written as %2F.
     */
    var preLink =
        "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/"

    var postLink =
        "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F"

    var postLinkVoiceNotes =
        "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2FWhatsApp%20Voice%20Notes%2F"


    var LastLogdate: String = ""

    // Wraps the message in <enc> tags for logging
    fun encript_log_msg_print(encrptString: String): String {
        return "<enc>" + encrptString +"</enc>"
    }
    /**
     * Returns true at the first running service whose class name equals serviceName exactly, so a
     * fully qualified name is needed.
     */
    fun isMyServiceRunning(cntx: Context, serviceName: String): Boolean {
        val manager = cntx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceName == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var  treeUri : Uri
}
