package com.dalsafen.wachatrecovery

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import com.dalsafen.wachatrecovery.database.AppDatabase
import com.dalsafen.wachatrecovery.database.AppExecutors
import com.dalsafen.wachatrecovery.utils.Common
import com.dalsafen.wachatrecovery.utils.DataController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

val app: Context get() = RuntimeEnvironment.getApplication()

/** Forgets the singletons that outlive one test's application. */
fun resetAppState() {
    AppDatabase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    DataController.ref = null
    Common.APP_DIR = null
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** Lets the disk executor and then the main looper run what they were given. */
fun drain() {
    repeat(3) {
        val done = CountDownLatch(1)
        AppExecutors.getInstance()!!.diskIO().execute { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun dao() = AppDatabase.getInstance(app)!!.chatDao()

/** A WhatsApp message notification as Android hands it to the listener. */
fun whatsAppMessage(title: String, text: String, group: Boolean = false, pkg: String = "com.whatsapp", time: Long = System.currentTimeMillis()): StatusBarNotification {
    val notification: Notification = NotificationCompat.Builder(app, "chat")
        .setContentTitle(title).setContentText(text)
        .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        .build()
    notification.extras.putBoolean("android.isGroupConversation", group)
    return StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, UserHandle.getUserHandleForUid(0), time)
}

/** Runs the main looper until the condition holds, for work that other threads hand back. */
fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

const val WHATSAPP_TREE = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia"

/** WhatsApp's Media folder on external storage. */
fun whatsAppMedia() = java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media")

/** Serves the WhatsApp tree as Android does and grants it, as the folder picker would. */
fun grantWhatsAppTree() {
    val info = android.content.pm.ProviderInfo().apply {
        authority = "com.android.externalstorage.documents"
    }
    org.robolectric.Robolectric.buildContentProvider(com.android.externalstorage.ExternalStorageDocumentsProvider::class.java).create(info)
    app.contentResolver.takePersistableUriPermission(android.net.Uri.parse(WHATSAPP_TREE), android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

/** Writes a file with some bytes, stamped with the given age in days. */
fun mediaFile(dir: java.io.File, name: String, daysOld: Int = 0): java.io.File {
    dir.mkdirs()
    val f = java.io.File(dir, name)
    f.writeBytes(ByteArray(64) { it.toByte() })
    f.setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L)
    return f
}

fun backup(folder: String) = java.io.File(app.getExternalFilesDir("media"), folder)

/** The device's primary storage volume, which the folder picker starts from. */
fun addPrimaryVolume() {
    val volume = org.robolectric.shadows.StorageVolumeBuilder("emulated", android.os.Environment.getExternalStorageDirectory(), "Internal storage",
        UserHandle.getUserHandleForUid(0), android.os.Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build()
    shadowOf(app.getSystemService(android.os.storage.StorageManager::class.java)).addStorageVolume(volume)
}
