// Stand-in for Google Play services itself, a host program this Robolectric phone lacks: Play
// services count as present only where the host's package manager has com.google.android.gms
// installed. On by default through robolectric.properties.
package com.normevo.halloweenpumpkinlx666.shadows

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleApiAvailabilityLight::class)
class ShadowGoogleApiAvailabilityLight {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = try {
        // minApkVersion is ignored; the real check also reports an outdated or disabled package.
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }
}
