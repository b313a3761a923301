// Stand-in for the Google Mobile Ads SDK (not served here): an ad service this app does not
// rebuild. initialize only logs.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
        Log.d("MobileAds", "Stand-in initialised for ${context.packageName}")
    }
}
