/*
 * Reacts to screen, boot and power broadcasts by making sure NotificationService runs. On
 * screen-on it starts the service through NotificationService.start, but only when it is not
 * already running and notification access is enabled; boot-completed and power-connected start it
 * directly with startService, skipping both checks.
 */
package com.dalsafen.wachatrecovery.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils

class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action



        // Screen-off is matched but does no work.
        if (action == Intent.ACTION_SCREEN_OFF) {
            // Screen off
        } else if (action == Intent.ACTION_SCREEN_ON) {
            if (Constants.isDebug)
                Log.e(
                    "screen_on_1",
                    "screen_on_1 -> " + Utils.isMyServiceRunning(NotificationService::class.java, context)
                )
            if (!Utils.isMyServiceRunning(NotificationService::class.java, context)) {
                if (Utils.isNotificationServiceEnabled(context)) {
                    NotificationService.start(context)
                }
            } else {
                if (Constants.isDebug)
                    Log.e("screen_on_3", "screen_on_1 -> ")
            }
        }

        // These checks are separate ifs outside the screen chain, so each broadcast is tested
        // against both.
        if (Intent.ACTION_BOOT_COMPLETED == action) {
            context.startService(Intent(context, NotificationService::class.java))
        }

        if (Intent.ACTION_POWER_CONNECTED == action) {
            context.startService(Intent(context, NotificationService::class.java))
        }
    }
}
