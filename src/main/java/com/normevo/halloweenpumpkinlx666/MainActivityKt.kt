package com.normevo.halloweenpumpkinlx666

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun launchPlayStore(
    context: Context,
    errorMessage: MutableState<ErrorMessage>
) {
    // Throws ClassCastException unless context is the MainActivity itself, not a wrapper.
    val mainActivity = context as MainActivity
    mainActivity.launchPlayStoreOnWear(context) { error ->
        errorMessage.value = ErrorMessage(message = error)
    }
}
