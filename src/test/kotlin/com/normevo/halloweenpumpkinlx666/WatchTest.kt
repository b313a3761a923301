package com.normevo.halloweenpumpkinlx666

import android.content.Intent
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.normevo.halloweenpumpkinlx666.shadows.ShadowWearable
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WatchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun statusAndInstallDialog(status: String, dialog: String) = launchMain().use {
        waitFor(status)
        rule.onNodeWithText("Install on Wear OS Watch").performClick()
        waitFor(dialog)
        rule.onNodeWithText("Attention").assertExists()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText(dialog, substring = true).assertDoesNotExist()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun remoteIntents() = shadowOf(app).broadcastIntents
        .filter { it.action == "com.google.android.wearable.intent.action.REMOTE_INTENT" }

    @Test
    fun watchStatusAndInstallOnWatch() {
        statusAndInstallDialog("⌚ No Wear OS watch connected", "Google Play Services not available")

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        statusAndInstallDialog("⌚ No Wear OS watch connected", "No Wear OS watch connected nearby")
        ShadowWearable.pair("Far Watch", nearby = false)
        statusAndInstallDialog("⌚ No Wear OS watch connected", "No Wear OS watch connected nearby")
        assertEquals(0, remoteIntents().size)

        ShadowWearable.pair("Galaxy Watch")
        statusAndInstallDialog("⌚ Connected to Galaxy Watch", "Please check your watch to continue the installation")
        // RemoteActivityHelper sends the page to every connected watch, through the companion app.
        rule.waitUntil(5_000) { remoteIntents().size == 2 }
        remoteIntents().forEach { remote ->
            assertEquals("com.google.android.wearable.app", remote.`package`)
            val target = remote.getParcelableExtra("com.google.android.wearable.intent.extra.INTENT", Intent::class.java)!!
            assertEquals("market://details?id=com.normevo.halloweenpumpkinlx666", target.dataString)
        }
    }
}
