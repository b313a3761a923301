package com.normevo.halloweenpumpkinlx666

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposableEffect(
    private val playerState: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    // Releases the player and clears the state when the effect leaves composition
    override fun dispose() {
        playerState.value?.release()
        // Clearing after release stops reuse of a released player and makes repeated dispose
        // harmless.
        playerState.value = null
    }
}
