/*
 * Robolectric tests of the WhatsApp media backup. A fake media tree is laid out, the fetch service
 * copies from it into per-type backup folders, and the file names and sizes in those folders are
 * checked. Other tests cover the per-type toggles, the daily removal of old backups that a posted
 * notification sets off, re-copying a file that grew, and sticky restarts. Files made by mediaFile
 * hold 64 bytes, as the growth test shows.
 */
package com.dalsafen.wachatrecovery

import android.content.Intent
import com.dalsafen.wachatrecovery.service.NotificationService
import com.dalsafen.wachatrecovery.service.WAStatusFetchService
import com.dalsafen.wachatrecovery.utils.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MediaTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * A missing folder gives an empty set, since File.list returns null for it.
     */
    private fun names(folder: String) = backup(folder).list()?.toSet() ?: emptySet()

    /**
     * Only today's file of each type should be copied. The three-day-old image, the .nomedia file
     * and the file in Sent are expected to be skipped. The voice note sits in a dated subfolder
     * but is expected flat in the backup.
     */
    private fun whatsAppFolders() {
        val media = whatsAppMedia()
        mediaFile(File(media, "WhatsApp Images"), "IMG-today.jpg")
        mediaFile(File(media, "WhatsApp Images"), "IMG-old.jpg", daysOld = 3)
        mediaFile(File(media, "WhatsApp Images"), ".nomedia")
        mediaFile(File(media, "WhatsApp Images/Sent"), "IMG-sent.jpg")
        mediaFile(File(media, "WhatsApp Video"), "VID-today.mp4")
        mediaFile(File(media, "WhatsApp Audio"), "AUD-today.mp3")
        mediaFile(File(media, "WhatsApp Documents"), "report.pdf")
        mediaFile(File(media, "WhatsApp Voice Notes/202650"), "PTT-today.opus")
        mediaFile(File(media, ".Statuses"), "status.jpg")
        grantWhatsAppTree()
    }

    private fun runBackup() {
        // No intent is set, so the service starts with flags 0 and start id 1.
        Robolectric.buildService(WAStatusFetchService::class.java).create().startCommand(0, 1)
    }

    @Test
    fun backupCopiesTodaysWhatsAppMediaIntoItsFolders() {
        whatsAppFolders()
        runBackup()
        // The copy finishes off the test thread, so every folder is polled until it has something.
        waitUntil { listOf("WhatsApp Images", "WhatsApp Documents", "WhatsApp Video", "WhatsApp Audio", "WhatsApp Voice Notes", "Statuses").all { names(it).isNotEmpty() } }
        assertEquals(setOf("IMG-today.jpg"), names("WhatsApp Images"))
        assertEquals(setOf("VID-today.mp4"), names("WhatsApp Video"))
        assertEquals(setOf("AUD-today.mp3"), names("WhatsApp Audio"))
        assertEquals(setOf("report.pdf"), names("WhatsApp Documents"))
        assertEquals(setOf("PTT-today.opus"), names("WhatsApp Voice Notes"))
        assertEquals(setOf("status.jpg"), names("Statuses"))
        // 64 bytes, the source's full size, shows that the content was copied and not just the
        // name.
        assertEquals(64L, File(backup("WhatsApp Images"), "IMG-today.jpg").length())
    }

    @Test
    fun backupSkipsFoldersWhoseToggleIsOff() {
        whatsAppFolders()
        Session(app).setImageSettingToggle(false)
        Session(app).setStatusSettingToggle(false)
        runBackup()
        // Documents and videos are awaited first, so the empty image and status folders reflect
        // the toggles and not an unfinished run.
        waitUntil { names("WhatsApp Documents").isNotEmpty() && names("WhatsApp Video").isNotEmpty() }
        assertTrue(names("WhatsApp Images").isEmpty())
        assertTrue(names("Statuses").isEmpty())
        assertEquals(setOf("report.pdf"), names("WhatsApp Documents"))
    }

    /**
     * The L suffix keeps the product a Long: 25 days is 2,160,000,000 ms, which is past the Int
     * maximum.
     */
    private fun dated(daysOld: Int) = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis() - daysOld * 86_400_000L))

    private fun otherAppNotification() {
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        service.onNotificationPosted(whatsAppMessage("Bob", "hi", pkg = "com.example.other"))
    }

    @Test
    fun cleanUpRemovesBackupsOlderThanFifteenDaysOncePerDay() {
        val old = mediaFile(backup("WhatsApp Images"), "IMG-${dated(20)}-WA0001.jpg")
        val recent = mediaFile(backup("WhatsApp Images"), "IMG-${dated(2)}-WA0002.jpg")
        val oldVideo = mediaFile(backup("WhatsApp Video"), "VID-${dated(16)}-WA0003.mp4")
        // An empty backup folder is present too, so the cleanup pass meets a folder with no files.
        backup("WhatsApp Audio").mkdirs()

        // Cleanup runs at most once a day. With the last run an hour ago nothing is removed. With
        // it two days ago, backups dated more than 15 days back go, here the 20- and 16-day ones,
        // while the 2-day one stays.
        Session(app).setLastMediaDeletionTime(System.currentTimeMillis() - 3_600_000L)
        // The notification comes from another package, yet it still has to start the cleanup pass.
        otherAppNotification()
        assertTrue("cleaned less than a day ago", old.exists())

        Session(app).setLastMediaDeletionTime(System.currentTimeMillis() - 2 * 86_400_000L)
        otherAppNotification()
        assertFalse(old.exists())
        assertFalse(oldVideo.exists())
        assertTrue(recent.exists())
    }

    @Test
    fun watchedFileIsCopiedAgainWhenItGrows() {
        val source = mediaFile(File(whatsAppMedia(), "WhatsApp Video"), "VID-new.mp4")
        val service = Robolectric.buildService(WAStatusFetchService::class.java).create().get()
        service.dataPassForCopy(source, "WhatsApp Video", source.name)
        source.appendBytes(ByteArray(64))
        // The second pass sees the source grown to 128 bytes and copies it again, replacing the
        // 64-byte backup.
        service.dataPassForCopy(source, "WhatsApp Video", source.name)
        assertEquals(128L, File(backup("WhatsApp Video"), "VID-new.mp4").length())
    }

    @Test
    fun stickyServicesRestartWithoutIntent() {
        for (type in listOf(com.dalsafen.wachatrecovery.service.DataTypeFromNotificationService::class.java, com.dalsafen.wachatrecovery.service.LogService::class.java)) {
            val service: android.app.Service = Robolectric.buildService(type).create().get()
            // The system restarts a sticky service with a null intent, so both services must
            // accept one and keep returning START_STICKY.
            assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 2))
        }
    }
}
