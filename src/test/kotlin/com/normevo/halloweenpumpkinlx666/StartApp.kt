/*
 * A runnable start rather than a check: it asserts nothing beyond the status line appearing, then
 * prints every text on screen.
 */
package com.normevo.halloweenpumpkinlx666

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.normevo.halloweenpumpkinlx666.shadows.ShadowWearable
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches the manifest's launcher activity under Robolectric and prints the texts of its
 * main screen. Left out of `mvn test`; run with -Dtest=StartApp. -Dwatch=NAME gives the host Play
 * services and pairs a nearby watch of that name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = startProcess()
        // Empty when -Dwatch is not given, which leaves Play services absent and no watch paired.
        val watch = System.getProperty("watch").orEmpty()
        if (watch.isNotEmpty()) {
            // Installing the gms package is what makes ShadowGoogleApiAvailabilityLight report
            // Play services present.
            shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
            ShadowWearable.pair(watch)
        }
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(intent).use {
            // The status line fills in asynchronously, so wait up to 10 s for the paired watch's
            // name or the no-watch text.
            rule.waitUntil(10_000) {
                rule.onAllNodes(hasText(watch.ifEmpty { "No Wear OS watch" }, substring = true))
                    .fetchSemanticsNodes().isNotEmpty()
            }
            // An empty substring matches every node with text; the unmerged tree keeps each Text
            // separate, and flatMap unpacks the list each node holds.
            rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config[SemanticsProperties.Text] }
                .forEach { println("SCREEN: $it") }
        }
    }
}
