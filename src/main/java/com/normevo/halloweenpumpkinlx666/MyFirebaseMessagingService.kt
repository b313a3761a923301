/*
 * Receives Firebase Cloud Messaging pushes, logs their metadata and payloads, and turns any
 * notification payload into a system notification that opens MainActivity. When the service is
 * created, it logs the default Firebase app options and asks for the current token, logging only
 * whether retrieval succeeded. When a new token is issued, it logs device details and subscribes
 * to the "all_watchfaces" topic. The only shared values are the constants. sendNotification
 * creates the channel before every post, and every post uses ID 0, so a newer notification
 * replaces the one already shown.
 */
package com.normevo.halloweenpumpkinlx666

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * CHANNEL_ID is passed both to the builder and to the channel created in sendNotification, so
     * the two always match.
     */
    companion object {
        private const val TAG = "\uD83C\uDF83 MyFCMService"
        private const val CHANNEL_ID = "watchface_notifications_channel"
        private const val CHANNEL_NAME = "Watch Face Updates"
    }

    /**
     * Runs once per service instance, before any message or token callback, so the configuration
     * is logged each time the service starts.
     */
    override fun onCreate() {
        super.onCreate()
        // Print Firebase configuration details
        logFirebaseConfiguration()
    }
    
    /**
     * FirebaseApp.getInstance throws if the default app is not initialized; the catch below turns
     * that into an error log rather than a crash in onCreate.
     */
    private fun logFirebaseConfiguration() {
        try {
            Log.d(TAG, "\uD83D\uDD25 ================================")
            Log.d(TAG, "\uD83D\uDD25 FIREBASE CONFIGURATION DETAILS")
            Log.d(TAG, "\uD83D\uDD25 ================================")

            val firebaseApp = FirebaseApp.getInstance()
            val options = firebaseApp.options

            Log.d(TAG, "\uD83C\uDFAF *** FIREBASE APP ID: ${options.applicationId} ***")
            Log.d(TAG, "\uD83C\uDFAF *** ================================ ***")
            Log.d(TAG, "\uD83D\uDCE1 SENDER ID: ${options.gcmSenderId}")
            // Reads the same gcmSenderId field as the line above, only under a different label.
            Log.d(TAG, "\uD83D\uDCE1 *** PROJECT NUMBER: ${options.gcmSenderId} ***")
            Log.d(TAG, "\uD83D\uDE80 PROJECT ID: ${options.projectId}")
            Log.d(TAG, "\uD83D\uDCE6 PACKAGE NAME: ${applicationContext.packageName}")

            // Also fetch the current FCM token (its value is not logged)
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The listener runs after the task completes, which is usually after END
                    // CONFIG has already been printed.
                    Log.d(TAG, "\uD83D\uDD11 ================================")
                    Log.d(TAG, "\uD83D\uDD11 *** FCM TOKEN RETRIEVED ***")
                    Log.d(TAG, "\uD83D\uDD11 ================================")
                } else {
                    // exception may be null here; the safe call then prints "null" as the message.
                    Log.e(TAG, "\u274C Failed to get FCM token: ${task.exception?.message}")
                }
            }

            Log.d(TAG, "\uD83D\uDD25 ======== END CONFIG ========")

        } catch (e: Exception) {
            // Catches only synchronous failures; a failed token request is reported through the
            // listener's else branch instead.
            Log.e(TAG, "\u26A0\uFE0F Error getting Firebase configuration: ${e.message}")
        }
    }

    /**
     * Called for each delivered message. Data fields are only logged; only a notification payload
     * causes something to be shown, so a data-only message produces log output alone.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "\uD83D\uDCEC ================================")
        Log.d(TAG, "\uD83D\uDCEC NEW MESSAGE RECEIVED!")
        Log.d(TAG, "\uD83D\uDCEC ================================")
        Log.d(TAG, "\uD83D\uDCEC From: ${remoteMessage.from}")
        Log.d(TAG, "\uD83D\uDCEC Message ID: ${remoteMessage.messageId}")
        Log.d(TAG, "\uD83D\uDCEC Message Type: ${remoteMessage.messageType}")
        Log.d(TAG, "\uD83D\uDCEC Priority: ${remoteMessage.priority}")
        Log.d(TAG, "\uD83D\uDCEC TTL: ${remoteMessage.ttl}")
        Log.d(TAG, "\uD83D\uDCEC Sent Time: ${remoteMessage.sentTime}")

        // Print data payload
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "\uD83D\uDCE6 DATA PAYLOAD:")
            // Every entry is logged, including update_type and watchface_id, which are logged
            // again below.
            remoteMessage.data.entries.forEach { entry ->
                Log.d(TAG, "   \u2022 ${entry.key} = ${entry.value}")
            }

            // Handle specific data fields
            val updateType = remoteMessage.data["update_type"]
            // update_type and watchface_id are only logged; no other action is taken on them.
            if (updateType != null) {
                Log.d(TAG, "\uD83D\uDD14 UPDATE TYPE: $updateType")
            }

            val watchfaceId = remoteMessage.data["watchface_id"]
            if (watchfaceId != null) {
                Log.d(TAG, "\u231A WATCHFACE ID: $watchfaceId")
            }
        } else {
            Log.d(TAG, "\uD83D\uDCE6 No data payload received")
        }

        // Print notification payload and display custom notification
        remoteMessage.notification?.let { notification ->
            Log.d(TAG, "\uD83D\uDCDD NOTIFICATION PAYLOAD:")
            // Any of these fields may be null, and the string template then prints "null".
            Log.d(TAG, "   \uD83D\uDC51 Title: ${notification.title}")
            Log.d(TAG, "   \uD83D\uDCC4 Body: ${notification.body}")
            Log.d(TAG, "   \uD83C\uDFA8 Icon: ${notification.icon}")
            Log.d(TAG, "   \uD83D\uDD0A Sound: ${notification.sound}")
            Log.d(TAG, "   \uD83C\uDF08 Color: ${notification.color}")
            Log.d(TAG, "   \uD83C\uDFF7\uFE0F Tag: ${notification.tag}")
            Log.d(TAG, "   \uD83C\uDFAF Click Action: ${notification.clickAction}")
            Log.d(TAG, "   \uD83D\uDDBC\uFE0F Image URL: ${notification.imageUrl}")

            // Display custom notification
            sendNotification(notification.title, notification.body)
        } ?: run {
            // let returns sendNotification's Unit, which is non-null, so this branch runs only
            // when the notification payload is null.
            Log.d(TAG, "\uD83D\uDCDD No notification payload received")
        }

        Log.d(TAG, "\uD83D\uDCEC ======== END MESSAGE ========")
    }

    /**
     * The token value itself is never logged. The topic subscription is requested again here so
     * that it is made under the new token.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "\uD83D\uDD11 ================================")
        Log.d(TAG, "\uD83D\uDD11 NEW FCM TOKEN GENERATED!")
        Log.d(TAG, "\uD83D\uDD11 ================================")
        Log.d(TAG, "\uD83D\uDD11 *** NEW TOKEN RECEIVED ***")
        Log.d(TAG, "\uD83D\uDD11 ================================")

        // Log additional device information
        try {
            Log.d(TAG, "\uD83D\uDCF1 Device Info:")
            Log.d(TAG, "   \uD83D\uDCCB Model: ${android.os.Build.MODEL}")
            Log.d(TAG, "   \uD83C\uDFED Manufacturer: ${android.os.Build.MANUFACTURER}")
            Log.d(TAG, "   \uD83E\uDD16 Android Version: ${android.os.Build.VERSION.RELEASE}")
            Log.d(TAG, "   \uD83D\uDCCA SDK Int: ${android.os.Build.VERSION.SDK_INT}")

            // Re-subscribe to topic with new token
            FirebaseMessaging.getInstance().subscribeToTopic("all_watchfaces")
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Reported asynchronously, after onNewToken has already returned.
                        Log.d(TAG, "\u2705 Subscribed to topic 'all_watchfaces' with new token")
                    } else {
                        Log.e(TAG, "\u274C Failed to subscribe to topic: ${task.exception?.message}")
                    }
                }
        } catch (e: Exception) {
            // Covers synchronous errors from getInstance or subscribeToTopic; a failed
            // subscription is logged by the listener's else branch.
            Log.e(TAG, "\u26A0\uFE0F Error handling new token: ${e.message}")
        }
    }

    /**
     * Builds the notification, makes sure its channel exists, then posts it. A null title falls
     * back to the app name; a null body leaves the text line empty.
     */
    private fun sendNotification(messageTitle: String?, messageBody: String?) {
        Log.d(TAG, "\uD83D\uDE80 Creating custom notification...")

        // CLEAR_TOP reuses an existing MainActivity in the task by finishing the activities above
        // it, instead of stacking a new copy.
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_ONE_SHOT lets the intent be sent only once. FLAG_IMMUTABLE stops the receiver from
        // filling in or changing the intent, and it sets the mutability flag that Android 12 and
        // later demand.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The builder is built before the channel exists; only the notify call needs the channel.
        // On Android 8 and later, the channel's importance governs sound and priority, so setSound
        // and setPriority matter only on older systems.
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(messageTitle ?: getString(R.string.app_name))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // Create or update the notification channel
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Registering an existing channel ID again does not create a duplicate; the system keeps
        // one channel per ID.
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications for watch face updates and announcements"
            // Allows the full notification content to appear on the lock screen.
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        }
        notificationManager.createNotificationChannel(channel)

        Log.d(TAG, "\uD83D\uDCE1 Notification channel created/updated")

        // Because ID 0 is fixed, each new notification replaces the previous one from this service
        // instead of adding another.
        notificationManager.notify(0, notificationBuilder.build())

        Log.d(TAG, "\uD83D\uDE80 \u2705 Notification sent to system tray successfully!")
        Log.d(TAG, "\uD83D\uDD14 NOTIFICATION DETAILS:")
        Log.d(TAG, "   \uD83D\uDC51 Title: ${messageTitle ?: getString(R.string.app_name)}")
        Log.d(TAG, "   \uD83D\uDCC4 Body: $messageBody")
        Log.d(TAG, "   \uD83D\uDCF1 Channel: $CHANNEL_ID")
        // This is a literal and must be kept in step with the ID passed to notify above.
        Log.d(TAG, "   \uD83C\uDD94 Notification ID: 0")
    }

    /**
     * Called when pending messages were dropped before delivery. This service only logs the event
     * and does not recover the missed messages.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Log.d(TAG, "\uD83D\uDDD1\uFE0F FCM messages deleted - may indicate too many pending messages")
    }
}
