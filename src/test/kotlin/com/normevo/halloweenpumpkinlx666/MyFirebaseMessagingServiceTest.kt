/*
 * Calls MyFirebaseMessagingService directly with messages built from bundles in FCM's key format,
 * and reads what it posted from Robolectric's NotificationManager.
 */
package com.normevo.halloweenpumpkinlx666

import android.app.Notification
import android.app.NotificationManager
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import com.normevo.halloweenpumpkinlx666.shadows.ShadowFirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    /**
     * Initialised first, so Firebase is up before setupService creates and starts the service.
     */
    private val context = startProcess()
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Every message claims to come from the all_watchfaces topic; payload pairs are added to the
     * bundle.
     */
    private fun message(vararg payload: Pair<String, String>) = RemoteMessage(bundleOf("from" to "/topics/all_watchfaces", *payload))

    @Test
    fun notificationPayloadIsShownAndDataOnlyIsNot() {
        // Without gcm.n.e the message is data-only, and the service posts nothing.
        service.onMessageReceived(message("watchface_id" to "pumpkin"))
        assertEquals(0, notifications.size)

        service.onMessageReceived(
            message("gcm.n.e" to "1", "gcm.notification.title" to "New face", "gcm.notification.body" to "Try it")
        )
        val shown = notifications.single()
        assertEquals("watchface_notifications_channel", shown.channelId)
        assertEquals("New face", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Try it", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_notification, shown.smallIcon.resId)
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.notification.body" to "No title"))
        // Still a single notification, so each new one replaces the last; with no title the app
        // name is used.
        assertEquals(context.getString(R.string.app_name), notifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun newTokenSubscribesToTopicAgain() {
        // A fresh token subscribes to all_watchfaces again.
        service.onNewToken("new-token")
        assertTrue("all_watchfaces" in ShadowFirebaseMessaging.subscribedTopics)
    }
}
