/*
 * Reads and writes app settings in one private SharedPreferences file named by
 * Constants.mypreference, opened once in init. Each String field is the key for one getter and
 * setter pair. Getters fall back to a fixed default when the key is absent. Setters write through
 * apply(), which updates memory at once and disk in the background. Every Boolean setter also
 * calls PrefCommit afterwards, which adds a synchronous commit on the calling thread; the Int,
 * Long and String setters rely on apply() alone.
 */
package com.dalsafen.wachatrecovery.utils

import android.content.Context
import android.content.SharedPreferences

class Session(context: Context) {

    /**
     * It is set in init and never reassigned in this class, so the !! in each accessor depends on
     * init having run.
     */
    var sharedPrefObject: SharedPreferences? = null

    /**
     * Each string here is the preference key its getter and setter use. Reassigning one of the var
     * keys makes later calls use a different stored entry, and values saved under the old key are
     * no longer read.
     */
    val isfirstTimeRun = "isfirstTimeRun"
    var deviceTimeFormat = "deviceTimeFormat"
    var currentDate = "currentDate"
    var allPermission = "allPermission"
    var mediaStoringTime = "mediaStoringTime"
    var isImageSetting = "imageSetting"
    var isStatusSetting = "statusSetting"
    var isVideoSetting = "videoSetting"
    var isVoiceSetting = "voiceSetting"
    var isAudioSetting = "audioSetting"
    var isDocumentSetting = "documentSetting"
    var isInstructionPopupShow = "isInstructionPopupShow"
    var totalMediaCount = "totalMediaCount"
    var totalVideoMediaCount = "totalVideoMediaCount"
    var totalAudioMediaCount = "totalAudioMediaCount"
    var InterstitialAdTimeInterval = "InterstitialAdTimeInterval"
    var lastDeletionMediaDTime = "lastDeletionMediaDTime"

    init {
        // Because the file name is fixed, every Session instance works on the same stored values,
        // whichever Context built it.
        sharedPrefObject = context.getSharedPreferences(Constants.mypreference, Context.MODE_PRIVATE)
    }

    /**
     * Commits a new, empty editor synchronously and returns the commit result; it adds no edits of
     * its own.
     */
    private fun PrefCommit(): Boolean {
        return sharedPrefObject!!.edit().commit()
    }

    /**
     * Removes every key in the file, commits synchronously and returns whether the commit
     * succeeded.
     */
    private fun ClearSharedPref(): Boolean {
        return sharedPrefObject!!.edit().clear().commit()
    }

    fun getISfirsttimeRun(): Boolean {
        // The default is true, so a fresh install reads as a first run until false is stored.
        return sharedPrefObject!!.getBoolean(isfirstTimeRun, true)
    }

    fun setIsFirstTimeRun(isFirstTimeRun: Boolean) {
        sharedPrefObject!!.edit().putBoolean(isfirstTimeRun, isFirstTimeRun).apply()
        // This runs after apply() has already made the change visible in memory, then blocks the
        // caller for a commit whose Boolean result is discarded.
        PrefCommit()
    }


    fun getdeviceTimeFormat(): Int {
        return sharedPrefObject!!.getInt(deviceTimeFormat, 0)
    }

    fun setdeviceTimeFormat(devicetimeFormat: Int) {
        sharedPrefObject!!.edit().putInt(deviceTimeFormat, devicetimeFormat).apply()
    }

    fun getcurrentDate(): String {
        // A missing key returns the non-null default, so the !! does not throw in that case.
        return sharedPrefObject!!.getString(currentDate, "")!!
    }

    fun setcurrentDate(crrentdate: String) {
        sharedPrefObject!!.edit().putString(currentDate, crrentdate).apply()
    }

    fun getISAppPermission(): Boolean {
        // Unlike the media toggles, this defaults to false until a value is stored.
        return sharedPrefObject!!.getBoolean(allPermission, false)
    }

    fun setIsAllPermission(allPermission: Boolean) {
        // this. selects the key field because the Boolean parameter shadows it; the parameter is
        // not a String and cannot serve as the key.
        sharedPrefObject!!.edit().putBoolean(this.allPermission, allPermission).apply()
        PrefCommit()
    }


    fun getstoringTimeForChatMedia(): Long {
        // Returns 0 when no storing time has been saved.
        return sharedPrefObject!!.getLong(mediaStoringTime, 0)
    }

    fun setstoringTimeForChatMedia(dateTime: Long) {
        sharedPrefObject!!.edit().putLong(mediaStoringTime, dateTime).apply()
    }


    fun getImageSettingToggle(): Boolean {
        // This getter and the other five media toggle getters default to true, so every media type
        // starts enabled.
        return sharedPrefObject!!.getBoolean(isImageSetting, true)
    }

    fun setImageSettingToggle(imageSetting: Boolean) {
        sharedPrefObject!!.edit().putBoolean(isImageSetting, imageSetting).apply()
        PrefCommit()
    }

    fun getStatusSettingToggle(): Boolean {
        return sharedPrefObject!!.getBoolean(isStatusSetting, true)
    }

    fun setStatusSettingToggle(statusSetting: Boolean) {
        sharedPrefObject!!.edit().putBoolean(isStatusSetting, statusSetting).apply()
        PrefCommit()
    }

    fun getVideoSettingToggle(): Boolean {
        return sharedPrefObject!!.getBoolean(isVideoSetting, true)
    }

    fun setVideoSettingToggle(videoSetting: Boolean) {
        sharedPrefObject!!.edit().putBoolean(isVideoSetting, videoSetting).apply()
        PrefCommit()
    }

    fun getVoiceSettingToggle(): Boolean {
        return sharedPrefObject!!.getBoolean(isVoiceSetting, true)
    }

    fun setVoiceSettingToggle(voiceSetting: Boolean) {
        sharedPrefObject!!.edit().putBoolean(isVoiceSetting, voiceSetting).apply()
        PrefCommit()
    }

    fun getAudioSettingToggle(): Boolean {
        return sharedPrefObject!!.getBoolean(isAudioSetting, true)
    }

    fun setAudioSettingToggle(audioSetting: Boolean) {
        sharedPrefObject!!.edit().putBoolean(isAudioSetting, audioSetting).apply()
        PrefCommit()
    }

    fun getDocumentSettingToggle(): Boolean {
        return sharedPrefObject!!.getBoolean(isDocumentSetting, true)
    }

    fun setDocumentSettingToggle(documentSetting: Boolean) {
        sharedPrefObject!!.edit().putBoolean(isDocumentSetting, documentSetting).apply()
        PrefCommit()
    }

    fun getIsInstructionPopupShow(): Boolean {
        return sharedPrefObject!!.getBoolean(isInstructionPopupShow, false)
    }

    fun setIsInstructionPopupShow(show: Boolean) {
        sharedPrefObject!!.edit().putBoolean(isInstructionPopupShow, show).apply()
        PrefCommit()
    }

    fun gettotalMediaCount(): Int {
        return sharedPrefObject!!.getInt(totalMediaCount, 0)
    }

    /**
     * This uses apply() alone, so the disk write finishes asynchronously and no PrefCommit
     * follows.
     */
    fun settotalMediaCount(count: Int) {
        sharedPrefObject!!.edit().putInt(totalMediaCount, count).apply()
    }

    fun gettotalVideoMediaCount(): Int {
        return sharedPrefObject!!.getInt(totalVideoMediaCount, 0)
    }

    fun settotalVideoMediaCount(count: Int) {
        sharedPrefObject!!.edit().putInt(totalVideoMediaCount, count).apply()
    }

    fun gettotalAudioMediaCount(): Int {
        return sharedPrefObject!!.getInt(totalAudioMediaCount, 0)
    }

    fun settotalAudioMediaCount(count: Int) {
        sharedPrefObject!!.edit().putInt(totalAudioMediaCount, count).apply()
    }

    fun isInterstitialAdTimeInterval(): Long {
        // Returns the stored Long, or 0L when it was never set.
        return sharedPrefObject!!.getLong(InterstitialAdTimeInterval, 0L)
    }

    fun setInterstitialAdTimeInterval(dateTime: Long) {
        sharedPrefObject!!.edit().putLong(InterstitialAdTimeInterval, dateTime).apply()
    }

    fun getLastMediaDeletionTime(): Long {
        return sharedPrefObject!!.getLong(lastDeletionMediaDTime, 0L)
    }

    fun setLastMediaDeletionTime(lastDeletionMediaTimeCount: Long) {
        sharedPrefObject!!.edit().putLong(lastDeletionMediaDTime, lastDeletionMediaTimeCount).apply()
    }
}
