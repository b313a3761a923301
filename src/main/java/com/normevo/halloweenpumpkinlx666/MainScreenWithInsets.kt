/*
 * Builds the main phone screen: a scrolling column of the watch status line, three action buttons,
 * the instruction sections and a notification button, with two dialogs composed on top from local
 * state. showApps opens AppsDialog, which lists ourApps and shows each entry's icon or a looping
 * AppVideo. launchPlayStore writes errorMessage from a background coroutine, and any non-empty
 * message shows an alert. AppVideo builds one ExoPlayer per clip inside a DisposableEffect and
 * hands it to a TextureView through the AndroidView update block.
 */
package com.normevo.halloweenpumpkinlx666

import android.content.Intent
import android.net.Uri
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * insets keeps the content clear of the system bars, wearOSDeviceInfo picks the status line, and
 * only the bell button calls onRequestNotificationPermission.
 */
@Composable
fun MainScreenWithInsets(
    insets: WindowInsets,
    wearOSDeviceInfo: WearOSDeviceInfo,
    onRequestNotificationPermission: () -> Unit
) {
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // An empty message means no dialog.
    val errorMessage = remember { mutableStateOf(ErrorMessage(message = "")) }
    var showApps by remember { mutableStateOf(false) }
    // Shared by the three buttons so they all span the width with the same 6 dp gap.
    val buttonModifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 6.dp)

    // Modifier order matters: the background fills behind the insets, the insets padding sits
    // outside the scroll so the viewport stays clear of the bars, and the 16 dp padding after
    // verticalScroll pads the scrolled content itself.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundColor)
            .windowInsetsPadding(insets)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text(
            text = if (wearOSDeviceInfo.isConnected) "⌚ Connected to ${wearOSDeviceInfo.deviceName}"
            else "⌚ No Wear OS watch connected",
            color = Color.White
        )
        // launchPlayStore blocks until the watch answers, so it runs off the main thread.
        Button(
            onClick = { scope.launch(Dispatchers.IO) { launchPlayStore(context, errorMessage) } },
            modifier = buttonModifier
        ) { with(WatchButtonContent) { Content() } }
        Button(
            onClick = {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.samsung_themes_url)))
                )
            },
            modifier = buttonModifier
        ) { with(PaletteButtonContent) { Content() } }
        // Only flips state; the dialog is composed after the Column.
        Button(onClick = { showApps = true }, modifier = buttonModifier) {
            with(AppsButtonContent) { Content() }
        }
        with(InstallInstructionsContent) { Content() }
        with(UninstallInstructionsContent) { Content() }
        TextButton(onClick = onRequestNotificationPermission) { Text("🔔 Enable Notifications") }
    }

    // Closing the dialog removes it from composition, which also disposes any AppVideo players
    // inside it.
    if (showApps) {
        AppsDialog(onDismiss = { showApps = false })
    }

    // An empty message is the hidden state, so both OK and a tap outside close the alert by
    // resetting it to empty, and launchPlayStore shows an error by writing a non-empty one.
    if (errorMessage.value.message.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { errorMessage.value = ErrorMessage(message = "") },
            title = { Text(errorMessage.value.title) },
            text = { Text(errorMessage.value.message) },
            confirmButton = {
                TextButton(onClick = { errorMessage.value = ErrorMessage(message = "") }) { Text("OK") }
            }
        )
    }
}

/**
 * onDismiss serves both Close and a tap outside; the dialog only closes when the caller stops
 * composing it.
 */
@Composable
fun AppsDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Our Apps") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Each row opens the entry's playStoreUrl on tap; because clickable precedes
                // padding, the 8 dp padding is part of the touch target.
                ourApps.forEach { app ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.playStoreUrl)))
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A video shows only when the entry is flagged and has a clip; an entry
                        // flagged without videoResId falls back to its icon.
                        if (app.isVideo && app.videoResId != null) {
                            AppVideo(app.videoResId)
                        } else {
                            Image(
                                painter = painterResource(app.iconResId),
                                contentDescription = app.name,
                                modifier = Modifier.size(64.dp)
                            )
                        }
                        Column(modifier = Modifier.padding(start = 12.dp)) {
                            Text(text = app.name, fontWeight = FontWeight.Bold)
                            Text(text = app.description)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } }
    )
}

/**
 * Plays the raw clip on a loop, muted. The player is released when the entry leaves the screen.
 */
@Composable
fun AppVideo(videoResId: Int) {
    val context = LocalContext.current
    val playerState = remember { mutableStateOf<ExoPlayer?>(null) }
    // Keyed on videoResId: a different clip disposes the current effect and builds a fresh player.
    DisposableEffect(videoResId) {
        playerState.value = ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri("android.resource://${context.packageName}/$videoResId"))
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0f
            prepare()
            play()
        }
        // The block's last expression, so its result is the effect's disposal, run when the entry
        // leaves composition or the clip changes.
        PlayerDisposableEffect(playerState)
    }
    // update reads playerState, so it runs again once the effect has stored the player; on the
    // first pass the player may still be null, hence the safe call.
    AndroidView(
        factory = { TextureView(it) },
        update = { playerState.value?.setVideoTextureView(it) },
        modifier = Modifier.size(64.dp)
    )
}
