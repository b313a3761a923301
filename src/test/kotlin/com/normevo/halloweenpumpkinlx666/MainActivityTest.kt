/*
 * Robolectric tests that launch MainActivity in a fresh process each time and check its screen
 * texts, Firebase logging, consent and ads path, apps dialog and video player, FCM subscription
 * and notification-permission flow. launchMain joins startProcess to the launch, and logged counts
 * log lines so a test can assert how often a step ran. Within one test, state carries between
 * launches through shared preferences: the consent status and the is_first_time flag.
 */
package com.normevo.halloweenpumpkinlx666

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.normevo.halloweenpumpkinlx666.shadows.ShadowFirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Callers close the scenario through use, which finishes the activity before the next launch.
 */
fun launchMain(): ActivityScenario<MainActivity> {
    startProcess()
    return ActivityScenario.launch(MainActivity::class.java)
}

/**
 * Counts entries under tag whose message contains text, so 2 means the step logged twice; the log
 * buffer spans the whole test.
 */
fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).count { text in it.msg }

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Marks notifications as asked before so the next launch takes that branch; commit writes
     * synchronously, before the activity reads it.
     */
    private fun setNotificationsAskedBefore() =
        app.getSharedPreferences("notification_prefs", Application.MODE_PRIVATE).edit()
            .putBoolean("is_first_time", false).commit()

    @Test
    fun startShowsMainScreenAndLogsFirebaseSettings() {
        launchMain().use {
            listOf(
                "⌚ No Wear OS watch connected", "Install on Wear OS Watch", "Samsung Themes",
                "View All Our Apps", "🔔 Enable Notifications"
            ).forEach { rule.onNodeWithText(it).assertExists() }
            rule.onNodeWithContentDescription("Install Instructions").assertExists()
            rule.onNodeWithContentDescription("Uninstall Instructions").assertExists()
            assertEquals(1, logged("🎃 MainActivity", "FIREBASE APP ID: 1:123456789012:android:0123456789abcdef"))
            assertEquals(1, logged("🎃 MainActivity", "PROJECT ID: halloween-pumpkin-placeholder"))
        }
    }

    @Test
    fun consentFormShownThenAdsPathAndFormLoadedAgain() {
        launchMain().use {
            // Consent starts at REQUIRED and the form closes as soon as it is shown, so the first
            // launch ends with consent OBTAINED.
            assertEquals(
                ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(app).consentStatus
            )
            // Once after the form closes, once more when the reloaded form finds consent obtained.
            assertEquals(2, logged("AdMob", "SDK already initialized"))
        }
        // reset puts consent back to REQUIRED and the failed update means no form runs, so the
        // second launch shows the error toast and consent stays REQUIRED.
        UserMessagingPlatform.getConsentInformation(app).reset()
        UserMessagingPlatform.failNextUpdate(FormError("offline"))
        launchMain().use {
            assertEquals("Error: offline", ShadowToast.getTextOfLatestToast())
            // Cumulative over both launches: 2 from the first plus 1 from the failure path gives
            // 3.
            assertEquals(3, logged("AdMob", "SDK already initialized"))
            assertEquals(
                ConsentInformation.ConsentStatus.REQUIRED,
                UserMessagingPlatform.getConsentInformation(app).consentStatus
            )
        }
    }

    @Test
    fun paletteButtonOpensSamsungThemes() {
        launchMain().use {
            rule.onNodeWithText("Samsung Themes").performClick()
            // nextStartedActivity takes the oldest intent started since the last call.
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://galaxystore.samsung.com/themes", intent.dataString)
        }
    }

    @Test
    fun appsListShowsAppsOpensOneAndReleasesItsPlayer() {
        // ExoPlayer plays on a thread named ExoPlayer:Playback; while it is alive the player has
        // not been released.
        fun playerAlive() = Thread.getAllStackTraces().keys.any { it.name == "ExoPlayer:Playback" && it.isAlive }
        launchMain().use {
            rule.onNodeWithText("View All Our Apps").performClick()
            rule.onNodeWithText("More Watch Faces").assertExists()
            // Matches the first entry's icon, whose content description is the app name; the video
            // entry shows no icon.
            rule.onNodeWithContentDescription("Halloween Pumpkin").assertExists()
            assertTrue(playerAlive())
            rule.onNodeWithText("Halloween Pumpkin").performClick()
            assertEquals(
                "https://play.google.com/store/apps/details?id=com.normevo.halloweenpumpkinlx666",
                shadowOf(app).nextStartedActivity.dataString
            )
            rule.onNodeWithText("Close").performClick()
            rule.onNodeWithText("More Watch Faces").assertDoesNotExist()
            // Release finishes on the playback thread, so the test waits up to 5 s instead of
            // asserting at once.
            rule.waitUntil(5_000) { !playerAlive() }
        }
    }

    @Test
    fun grantedPermissionSubscribesAndReadsToken() {
        // Granted before launch, so MainActivity skips the request and goes straight to the token
        // and the topic.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launchMain().use {
            assertEquals(1, logged("🎃 MainActivity", "Notification permission already granted"))
            assertEquals(1, logged("🎃 MainActivity", "Current FCM token"))
            assertTrue("all_watchfaces" in ShadowFirebaseMessaging.subscribedTopics)
        }
    }

    @Test
    fun firstStartAsksForNotificationsAndDenialLeadsToSettings() {
        // With fresh preferences the first start requests the permission at once; feeding a denial
        // to onRequestPermissionsResult acts as the user refusing and brings up the settings
        // dialog.
        launchMain().use { scenario ->
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
                activity.onRequestPermissionsResult(
                    request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
                )
            }
            rule.onNodeWithText("Open Settings").performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
            // The settings page is addressed by the app's own package URI.
            assertEquals(Uri.parse("package:com.normevo.halloweenpumpkinlx666"), intent.data)
        }
    }

    @Test
    fun laterStartWithRationaleAsksAgain() {
        setNotificationsAskedBefore()
        // Asked before with a rationale due: nothing is requested at launch, only after Allow in
        // the rationale dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        launchMain().use { scenario ->
            scenario.onActivity { assertEquals(null, shadowOf(it).lastRequestedPermission) }
            rule.onNodeWithText("Allow").performClick()
            scenario.onActivity {
                assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(it).lastRequestedPermission.requestedPermissions.single())
            }
        }
    }

    @Test
    fun laterStartWithoutRationaleShowsSettingsDialog() {
        // Asked before with no rationale due: the settings dialog shows at once, and Cancel only
        // closes it.
        setNotificationsAskedBefore()
        launchMain().use {
            rule.onNodeWithText("Notifications Are Off").assertExists()
            rule.onNodeWithText("Cancel").performClick()
            rule.onNodeWithText("Notifications Are Off").assertDoesNotExist()
        }
    }
}
