/*
 * Tests the watch status line and the Install on Wear OS Watch button through six situations: no
 * Play services, no watch, a far watch, a nearby watch whose companion app answers OK or FAILED,
 * and a failing node query. Each step launches a fresh activity through statusAndInstallDialog,
 * while the installed gms package and ShadowWearable's pairings carry on to later steps, so the
 * steps depend on their order.
 */
package com.normevo.halloweenpumpkinlx666

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.ResultReceiver
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.wear.remote.interactions.RemoteActivityHelper.Companion.RESULT_FAILED
import androidx.wear.remote.interactions.RemoteActivityHelper.Companion.RESULT_OK
import com.android.internal.os.IResultReceiver
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.normevo.halloweenpumpkinlx666.shadows.ShadowWearable
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WatchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Polls up to 5 s because the status and the dialog both arrive from background work.
     */
    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    // companionResult: what the companion app answers for each of the two paired watches.
    private fun statusAndInstallDialog(status: String, dialog: String, companionResult: Int? = null) = launchMain().use {
        waitFor(status)
        // Counted before the tap so only this tap's remote intents are answered.
        val sent = remoteIntents().size
        // Threads alive before the tap, to spot the ones the install starts.
        val threads = Thread.getAllStackTraces().keys
        rule.onNodeWithText("Install on Wear OS Watch").performClick()
        // Null for paths that never reach a watch; with two watches paired, one tap sends two
        // intents, hence sent + 2.
        companionResult?.let { result ->
            rule.waitUntil(5_000) { remoteIntents().size == sent + 2 }
            // The companion app answers through the receiver's binder: Robolectric's ResultReceiver.send doesn't.
            remoteIntents().drop(sent).forEach {
                val receiver = it.getParcelableExtra("com.google.android.wearable.intent.extra.RESULT_RECEIVER", ResultReceiver::class.java)
                // getField reaches the receiver's private binder mReceiver, and send on it
                // delivers result as the companion app's answer.
                ReflectionHelpers.getField<IResultReceiver>(receiver, "mReceiver").send(result, null)
            }
        }
        waitFor(dialog)
        // No thread started for the install outlives it.
        rule.waitUntil(5_000) { (Thread.getAllStackTraces().keys - threads).none { it.name.startsWith("pool-") } }
        rule.onNodeWithText("Attention").assertExists()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText(dialog, substring = true).assertDoesNotExist()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun remoteIntents() = shadowOf(app).broadcastIntents
        .filter { it.action == "com.google.android.wearable.intent.action.REMOTE_INTENT" }

    @Test
    fun watchStatusAndInstallOnWatch() {
        // Nothing installed yet, so Play services count as missing.
        statusAndInstallDialog("⌚ No Wear OS watch connected", "Google Play Services not available")

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        statusAndInstallDialog("⌚ No Wear OS watch connected", "No Wear OS watch connected nearby")
        // A watch that is not nearby counts as none, and no request reaches it.
        ShadowWearable.pair("Far Watch", nearby = false)
        statusAndInstallDialog("⌚ No Wear OS watch connected", "No Wear OS watch connected nearby")
        assertEquals(0, remoteIntents().size)

        ShadowWearable.pair("Galaxy Watch")
        statusAndInstallDialog("⌚ Connected to Galaxy Watch", "Please check your watch to continue the installation", RESULT_OK)
        statusAndInstallDialog("⌚ Connected to Galaxy Watch", "Could not open Play Store on watch", RESULT_FAILED)
        // RemoteActivityHelper sends the page to every connected watch, through the companion app.
        assertEquals(4, remoteIntents().size)
        // Every intent targets the companion app's package and carries the watch-side market page.
        remoteIntents().forEach { remote ->
            assertEquals("com.google.android.wearable.app", remote.`package`)
            val target = remote.getParcelableExtra("com.google.android.wearable.intent.extra.INTENT", Intent::class.java)!!
            assertEquals("market://details?id=com.normevo.halloweenpumpkinlx666", target.dataString)
        }

        // A failing node query turns the status to no watch and the install message to
        // unsupported.
        ShadowWearable.nodeQueryFailure = ApiException(Status(16))
        statusAndInstallDialog("⌚ No Wear OS watch connected", "This device does not support Wear OS features.")
    }
}
