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
