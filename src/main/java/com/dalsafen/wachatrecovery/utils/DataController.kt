/*
 * Keeps one shared holder of in-memory lists of chats, messages, images, videos, voice items,
 * statuses, documents and favourites, so screens can pass data to one another. getInstance creates
 * the holder on its first call and returns the same object after that. deleteInstance drops it, so
 * the next call starts with empty collections.
 */
package com.dalsafen.wachatrecovery.utils

import com.dalsafen.wachatrecovery.adapter.ImagesAdapter
import com.dalsafen.wachatrecovery.database.MessageDetailModel
import com.dalsafen.wachatrecovery.model.ChatModel
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.model.Status
import java.util.Hashtable

class DataController {

    companion object
    {
        // Public and mutable, so setting it to null has the same effect as deleteInstance.
        var ref: DataController? = null
        fun getInstance(): DataController? {
            if(ref == null)
            {
                ref = DataController()
            }
            return ref
        }
    }

    fun deleteInstance() {
        ref = null
    }

    var getMediaCount = ArrayList<Int>()
    var isMediaThreadRunning = false
    var adapter: ImagesAdapter? = null
    var hashmapForContinueNag: HashMap<String, Long>? = HashMap<String, Long>()
    var chatListDataController: ArrayList<ChatModel>? = ArrayList<ChatModel>()
    /**
     * Hashtable throws on null keys or values.
     */
    var singleUserChatListDataController: Hashtable<Int, List<MessageDetailModel>> = Hashtable()
    val allImagesDataController: ArrayList<ImageModel> = ArrayList<ImageModel>()
    val allVideosDataController: ArrayList<ImageModel> = ArrayList<ImageModel>()
    val allVoiceDataController: ArrayList<ImageModel> = ArrayList<ImageModel>()
    val statusList: ArrayList<Status> = ArrayList<Status>()
    val documentList: ArrayList<ImageModel> = ArrayList()
    val VoiceList: ArrayList<ImageModel> = ArrayList()
    val favouriteDataControllerList = ArrayList<ImageModel>()
}
