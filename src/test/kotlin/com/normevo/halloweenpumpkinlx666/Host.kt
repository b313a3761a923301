/*
 * Shared test set-up that gives each Robolectric test a freshly started process.
 */
package com.normevo.halloweenpumpkinlx666

import android.content.Context
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp

/**
 * What Android does when the app's process starts and Robolectric leaves out: a new process has no
 * FirebaseApp yet, and the manifest's content providers (FirebaseInitProvider) start before any
 * activity or service. Robolectric creates a provider only when it is first used.
 */
fun startProcess(): Context {
    val context = ApplicationProvider.getApplicationContext<Context>()
    // Clearing leftover FirebaseApp instances lets FirebaseInitProvider initialise Firebase again,
    // as in a new process.
    FirebaseApp.clearInstancesForTest()
    // Acquiring and closing a client for each declared authority makes Robolectric create every
    // provider now; orEmpty covers a manifest without providers.
    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers
        .orEmpty().forEach { context.contentResolver.acquireContentProviderClient(it.authority)?.close() }
    return context
}
