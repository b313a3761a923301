/*
 * Two stateless notification-permission dialogs that only forward taps to the caller, who must
 * stop composing one to close it; a tap outside counts as the dismiss button.
 */
package com.normevo.halloweenpumpkinlx666

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Tests show Allow leading to a fresh permission request when a rationale is due.
 */
@Composable
fun NotificationRationaleDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Stay Updated") },
        text = { Text("Allow notifications to hear about new watch faces and updates.") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Allow") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Not Now") } }
    )
}

/**
 * Tests show Open Settings opening the app's details page in system settings.
 */
@Composable
fun NotificationSettingsDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Notifications Are Off") },
        text = { Text("Notifications are turned off for this app. Turn them on in system settings.") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Open Settings") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
