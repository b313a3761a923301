/*
 * Runs the app's phone-side screen: on creation it starts the ads SDK, Firebase analytics and
 * in-app messaging, logs the Firebase setup, walks the notification-permission flow and runs the
 * consent check, and only then sets the Compose content. Permission outcomes set two Compose state
 * flags that show a rationale dialog or a settings dialog, and a granted permission leads to a
 * topic subscription and a token fetch. A background coroutine looks for a nearby Wear OS node and
 * publishes the result through wearOSDeviceInfo, which the screen collects. The top-level
 * launchPlayStore connects the UI to launchPlayStoreOnWear and turns each outcome message into an
 * ErrorMessage state.
 */
package com.normevo.halloweenpumpkinlx666

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.wear.remote.interactions.RemoteActivityHelper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Wearable
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    /**
     * Assigned only in initializeUMP, and loadForm reads it, so the consent form path works only
     * after initializeUMP has run; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Both this field and firebaseInAppMessaging are assigned in onCreate before
     * logFirebaseDetails runs, and that method reads both of them, so the order of those calls
     * must stay as it is.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var firebaseInAppMessaging: FirebaseInAppMessaging

    /**
     * Starts as a default WearOSDeviceInfo() until the background check finishes. It is written
     * from IO coroutines, and setContent collects it with collectAsState, so each new value
     * recomposes MainScreenWithInsets.
     */
    val wearOSDeviceInfo = MutableStateFlow(WearOSDeviceInfo())

    // Log tag and Firebase topic constants
    companion object {
        private const val TAG = "🎃 MainActivity"
        // Subscribed to from two places: after a granted or implicit permission in
        // subscribeToFirebaseTopicAndGetToken, and after any successful token fetch in
        // logFirebaseDetails.
        private const val FCM_TOPIC = "all_watchfaces"
    }

    // 🔔 Permission Launcher
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // Registered as a property initializer so the launcher exists before the activity
                // starts. A grant takes the same step as the already-granted branch of
                // checkAndRequestNotificationPermission.
                Log.d(TAG, "🔔 Notification permission GRANTED.")
                subscribeToFirebaseTopicAndGetToken()
            } else {
                Log.w(TAG, "🔔 Notification permission DENIED.")
                // A denial does not end here: showPermissionDeniedDialog decides between the
                // settings dialog and a toast.
                showPermissionDeniedDialog()
            }
        }

    /**
     * Both flags are Compose state and start false. They can be set by permission code before
     * setContent runs, and the first composition then reads them and shows the matching dialog.
     */
    private var showRationaleDialog by mutableStateOf(false)
    private var showSettingsDialog by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content draws behind the system bars, so WindowInsets.systemBars is passed to
        // MainScreenWithInsets for the screen to pad itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Initialize necessary SDKs
        MobileAds.initialize(this)

        // 📊 Initialize Firebase Analytics
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        Log.d(TAG, "📊 Firebase Analytics initialized.")

        // 📱 Initialize Firebase In-App Messaging
        this.firebaseInAppMessaging = FirebaseInAppMessaging.getInstance()
        firebaseInAppMessaging.setMessagesSuppressed(false) // Ensure messages are not suppressed
        Log.d(TAG, "📱 Firebase In-App Messaging initialized and messages NOT suppressed.")

        // 💡 Log Firebase Details & Request Notification Permission
        logFirebaseDetails()

        // Call permission checker after framework init
        checkAndRequestNotificationPermission()

        // Initialize UMP after framework init
        try {
            // A throw here, for example from getApplicationInfo, is only logged, and the Compose
            // UI is still set up below.
            initializeUMP()
        } catch (e: Exception) {
            Log.e(TAG, "⚠️ Error initializing UMP: ${e.message}")
        }

        // Set up Compose UI
        try {
            // If building the Compose content throws, the catch falls back to an XML layout, so
            // the activity is never left without a view.
            setContent {
                MaterialTheme(
                    colorScheme = darkColorScheme(
                        primary = ButtonColor,
                        onPrimary = ButtonTextColor,
                        background = BackgroundColor,
                        surface = BackgroundColor
                    )
                ) {
                    // collectAsState subscribes this composition to wearOSDeviceInfo, so the
                    // result of the background Wear OS check updates the screen when it arrives.
                    MainScreenWithInsets(
                        insets = WindowInsets.systemBars,
                        wearOSDeviceInfo = wearOSDeviceInfo.collectAsState().value,
                        onRequestNotificationPermission = { checkAndRequestNotificationPermission() }
                    )

                    // Rationale Dialog
                    if (showRationaleDialog) {
                        NotificationRationaleDialog(
                            onDismiss = { showRationaleDialog = false },
                            onConfirm = {
                                showRationaleDialog = false
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // POST_NOTIFICATIONS is a runtime permission only from API 33.
                                    // This dialog is only raised from the API 33 branch, so the
                                    // guard matches how the dialog is reached.
                                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                }
                            }
                        )
                    }

                    // Settings Dialog
                    if (showSettingsDialog) {
                        NotificationSettingsDialog(
                            onDismiss = { showSettingsDialog = false },
                            onConfirm = {
                                showSettingsDialog = false
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                    // A "package:" URI built from this app's package name opens
                                    // its own app details page. This is the only remaining route
                                    // once the system stops showing the permission prompt.
                                    data = Uri.fromParts("package", packageName, null)
                                    startActivity(this)
                                }
                            }
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "🎨 Compose error: ${e.message}")
            // Fallback view used only when the Compose setup threw.
            setContentView(R.layout.activity_main_fallback)
        }

        // checkWearOSDevice starts its own IO coroutine and catches its own failures there. This
        // catch covers only exceptions raised while that coroutine is being started.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                checkWearOSDevice()
            } catch (e: Exception) {
                Log.e(TAG, "⌚ WearOS check error: ${e.message}")
            }
        }
    }

    /**
     * 💡 Logs Firebase initialization details
     */
    private fun logFirebaseDetails() {
        // The whole method is wrapped so that a missing default FirebaseApp, for which getInstance
        // throws IllegalStateException, or any other failure, only produces a log line.
        try {
            Log.d(TAG, "🔥 ================================")
            Log.d(TAG, "🔥 FIREBASE INITIALIZATION DETAILS")
            Log.d(TAG, "🔥 ================================")

            // Firebase App Options
            val firebaseApp = FirebaseApp.getInstance()
            // These options are read from the app's Firebase configuration; the values below are
            // only logged.
            val options = firebaseApp.options

            // Prominent display of critical IDs
            Log.d(TAG, "")
            Log.d(TAG, "🎯 *************************************************")
            Log.d(TAG, "🎯 ***   FIREBASE APP ID: ${options.applicationId}   ***")
            Log.d(TAG, "🎯 *************************************************")
            Log.d(TAG, "")
            Log.d(TAG, "📡 *************************************************")
            Log.d(TAG, "📡 ***   SENDER ID: ${options.gcmSenderId}   ***")
            Log.d(TAG, "📡 ***   PROJECT NUMBER: ${options.gcmSenderId}   ***")
            Log.d(TAG, "📡 *************************************************")
            Log.d(TAG, "")
            Log.d(TAG, "🚀 PROJECT ID: ${options.projectId}")
            Log.d(TAG, "📦 PACKAGE NAME: $packageName")
            Log.d(TAG, "🔐 API KEY: [redacted]")
            Log.d(TAG, "🔗 DATABASE URL: ${options.databaseUrl}")
            Log.d(TAG, "☁️ STORAGE BUCKET: ${options.storageBucket}")

            // FCM Token
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // This listener runs asynchronously, usually after the synchronous log lines
                    // below, so the token block can appear after the END marker in the log.
                    val token = task.result
                    Log.d(TAG, "")
                    Log.d(TAG, "🔑 *************************************************")
                    Log.d(TAG, "🔑 ***        FCM TOKEN DETAILS        ***")
                    Log.d(TAG, "🔑 *************************************************")
                    Log.d(TAG, "🔑 TOKEN: [redacted]")
                    Log.d(TAG, "🔑 TOKEN LENGTH: ${token.length}")
                    Log.d(TAG, "🔑 *************************************************")

                    Log.d(TAG, "")
                    Log.d(TAG, "📋 FCM SUBSCRIPTION STATUS:")
                    // This subscription runs whenever the token fetch succeeds, whatever the
                    // notification permission state. It is in addition to the one in
                    // subscribeToFirebaseTopicAndGetToken.
                    FirebaseMessaging.getInstance().subscribeToTopic(FCM_TOPIC)
                        .addOnCompleteListener { taskSubscription ->
                            if (taskSubscription.isSuccessful) {
                                Log.d(TAG, "✅ Successfully subscribed to topic: $FCM_TOPIC")
                            } else {
                                Log.e(
                                    TAG,
                                    "❌ Failed to subscribe to topic: ${taskSubscription.exception?.message}"
                                )
                            }
                        }
                } else {
                    Log.e(TAG, "❌ Failed to get FCM token: ${task.exception?.message}")
                }
            }

            // Firebase Analytics Status
            Log.d(TAG, "📊 FIREBASE ANALYTICS:")
            // Relies on onCreate having assigned both lateinit fields before this method is
            // called; otherwise the outer catch logs the access failure.
            Log.d(TAG, "   🔍 Analytics Instance: ${firebaseAnalytics}")

            // Firebase In-App Messaging Status
            Log.d(TAG, "📱 FIREBASE IN-APP MESSAGING:")
            Log.d(TAG, "   📩 In-App Messaging Instance: ${firebaseInAppMessaging}")
            Log.d(TAG, "   🔔 Messages Suppressed: ${firebaseInAppMessaging.areMessagesSuppressed()}")

            Log.d(TAG, "🔥 ======== END FIREBASE DETAILS ========")
        } catch (e: Exception) {
            Log.e(TAG, "⚠️ Error logging Firebase details: ${e.message}", e)
        }
    }

    /**
     * Checks notification permission and requests it if needed
     */
    private fun checkAndRequestNotificationPermission() {
        // Below API 33 no runtime grant exists for notifications, so older devices go straight to
        // subscribing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Get SharedPreferences to track first time
            val sharedPreferences = getSharedPreferences("notification_prefs", MODE_PRIVATE)
            // The default is true, so a missing key means no request has been made yet.
            val isFirstTime = sharedPreferences.getBoolean("is_first_time", true)

            // The branch order matters. shouldShowRequestPermissionRationale returns false before
            // the first request, so without the first-time branch a fresh install would jump
            // straight to the settings dialog. Example: on a fresh install the permission is not
            // granted and the flag is true, so the prompt is shown. After one denial the rationale
            // check is true, so the rationale dialog appears. After a second denial the rationale
            // check is false and the flag is false, so the settings dialog appears.
            when {
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED -> {
                    Log.d(TAG, "🔔 Notification permission already granted.")
                    subscribeToFirebaseTopicAndGetToken()
                }
                isFirstTime -> {
                    // First time - request permission directly
                    Log.d(TAG, "🔔 First time - requesting permission directly.")
                    // launch returns at once, and the flag is written right after it, not when the
                    // user answers, so the first-time path is used only once even if the prompt is
                    // never answered.
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    // Update first time flag
                    sharedPreferences.edit().putBoolean("is_first_time", false).apply()
                }
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                    Log.d(TAG, "🔔 Showing rationale for notification permission.")
                    // Confirming this dialog launches the same system request again.
                    showRationaleDialog = true
                }
                else -> {
                // Permission denied before and user checked "Don't ask again" or similar
                    Log.d(TAG, "🔔 Permission permanently denied. Showing settings dialog.")
                // Reached when the permission is not granted, it is not the first request, and the
                // system no longer offers a rationale.
                showSettingsDialog = true
            }
        }
        } else {
            Log.d(TAG, "📱 Android version < 13, notification permission granted by default.")
            subscribeToFirebaseTopicAndGetToken()
        }
    }

    /**
     * Called only from the launcher callback after a denial.
     */
    private fun showPermissionDeniedDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // After a denial, a false rationale check together with a denied permission means the
            // system will not show the prompt again, so the user is sent to settings instead. In
            // every other case, including below API 33, the toast is shown.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
            ) {
                // Permission permanently denied
                Log.d(TAG, "🔔 Permission permanently denied. Showing dialog to go to settings.")
                showSettingsDialog = true
                return
            }
        }
        Toast.makeText(
            this,
            "Notification permission denied. Updates might be missed.",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Starts two independent asynchronous calls, neither of which waits for the other. Their
     * results are only logged and do not change any state.
     */
    private fun subscribeToFirebaseTopicAndGetToken() {
        FirebaseMessaging.getInstance().subscribeToTopic(FCM_TOPIC)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "✅ Successfully subscribed to topic: $FCM_TOPIC")
                } else {
                    Log.e(
                        TAG,
                        "❌ Failed to subscribe to topic $FCM_TOPIC: ${task.exception?.message}",
                        task.exception
                    )
                }
            }

        // Failure passes the exception as the throwable argument, so the stack trace also goes to
        // the log.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.i(TAG, "🔑 Current FCM token: [redacted]")
            } else {
                Log.w(TAG, "⚠️ Failed to get FCM token: ${task.exception?.message}", task.exception)
            }
        }
    }

    /**
     * Every path ends by writing wearOSDeviceInfo. A false result is written when Play Services
     * are missing, when no node is nearby, or when any exception is thrown.
     */
    private fun checkWearOSDevice() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val googleApi = GoogleApiAvailability.getInstance()
                if (googleApi.isGooglePlayServicesAvailable(this@MainActivity) != ConnectionResult.SUCCESS) {
                    wearOSDeviceInfo.value = WearOSDeviceInfo(false)
                    return@launch
                }

                // Tasks.await blocks until the node list returns and throws IllegalStateException
                // on the main thread, which is why this runs on Dispatchers.IO.
                val nodes = Tasks.await(Wearable.getNodeClient(this@MainActivity).connectedNodes)
                // Picks the first connected node reported as nearby; other connected nodes are
                // ignored.
                val nearbyNode = nodes.find { it.isNearby }

                if (nearbyNode == null) {
                    wearOSDeviceInfo.value = WearOSDeviceInfo(false)
                    return@launch
                }

                // Tests the phone's own build strings. Both branches below report a connected,
                // nearby device, and the flag only changes the fallback name used when displayName
                // is null.
                val isEmulator = (Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.startsWith("unknown")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK")
                        || Build.PRODUCT.contains("sdk"))

                // Arguments are positional, and the first and third are true in both branches.
                wearOSDeviceInfo.value = when {
                    isEmulator -> WearOSDeviceInfo(
                        true,
                        nearbyNode.displayName ?: "Emulator Wear OS Device",
                        true
                    )

                    else -> WearOSDeviceInfo(
                        true,
                        nearbyNode.displayName ?: "Wear OS Device",
                        true
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "WearOS check error: ${e.message}")
                // Any failure, including one from Tasks.await, leaves the screen showing no
                // device.
                wearOSDeviceInfo.value = WearOSDeviceInfo(false)
            }
        }
    }

    // 😘 Functions for UMP SDK and Google Mobile Ads SDK
    private fun initializeUMP() {
        // The named infix `and` binds tighter than `!=`, so this reads as (flags and
        // FLAG_DEBUGGABLE) != 0: true exactly when the debuggable bit is set in the installed
        // app's flags.
        val isDebugBuild =
            packageManager.getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // Stored in the field so that loadForm, called from the success callback below, can read
        // the consent status.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // Reset consent state in debug builds
        if (isDebugBuild) {
            // Clears stored consent, so each debug launch goes through the consent flow again.
            consentInformation.reset()
        }

        // Of the two callbacks, success goes to the form when one is available and otherwise skips
        // to initializeMobileAdsSdk. Failure shows a toast and still continues to
        // initializeMobileAdsSdk.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                if (consentInformation.isConsentFormAvailable)
                    loadForm()
                else
                    initializeMobileAdsSdk()
            },
            { formError ->
                Log.e("Consent", "Error: ${formError.message}")
                // The toast shows the error object itself, not only its message text.
                Toast.makeText(this, "Error: $formError", Toast.LENGTH_SHORT).show()
                // Proceed to initialize Mobile Ads SDK on error as fallback
                initializeMobileAdsSdk()
            }
        )
    }

    /**
     * The form is shown only while the status is REQUIRED. After it closes, initializeMobileAdsSdk
     * runs and loadForm calls itself again. The reload shows the form again if the status is still
     * REQUIRED, and otherwise takes the else branch and stops.
     */
    private fun loadForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { form ->
                when (consentInformation.consentStatus) {
                    ConsentInformation.ConsentStatus.REQUIRED ->
                        form.show(this) { formError ->
                            formError?.let { Log.e("Consent", "Form Error: ${it.message}") }
                            // Both branches call initializeMobileAdsSdk, so every status after the
                            // form closes leads to it.
                            when (consentInformation.consentStatus) {
                                ConsentInformation.ConsentStatus.OBTAINED ->
                                    initializeMobileAdsSdk()

                                else -> initializeMobileAdsSdk()
                            }
                            // Re-entry point that keeps showing the form for as long as the status
                            // remains REQUIRED.
                            loadForm()
                        }

                    else -> initializeMobileAdsSdk()
                }
            },
            { formError ->
                Log.e("Consent", "Load Error: ${formError.message}")
                // A load failure still leads to initializeMobileAdsSdk, so the consent flow always
                // reaches that call.
                Toast.makeText(this, "Error loading consent form: $formError", Toast.LENGTH_SHORT)
                    .show()
                // Proceed to initialize Mobile Ads SDK on error as fallback
                initializeMobileAdsSdk()
            }
        )
    }

    /**
     * Only logs a message, because MobileAds.initialize already runs at the start of onCreate.
     * Every consent path ends here.
     */
    private fun initializeMobileAdsSdk() {
        Log.d("AdMob", "SDK already initialized in onCreate")
    }

    /**
     * Must be called off the main thread because it blocks until the watch answers. Every outcome,
     * including success, is reported through onError on the main dispatcher.
     */
    internal suspend fun launchPlayStoreOnWear(context: Context, onError: (String) -> Unit) {
        try {
            val googleApi = GoogleApiAvailability.getInstance()
            // Each early exit switches to Dispatchers.Main before calling onError, so callers can
            // write UI state directly.
            if (googleApi.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                withContext(Dispatchers.Main) {
                    onError("Google Play Services not available")
                }
                return
            }

            val nodeClient = Wearable.getNodeClient(context)
            try {
                // await suspends rather than blocks. An ApiException from the node query goes to
                // the status-code mapping below.
                val nodes = nodeClient.connectedNodes.await()
                // Only a node reported as nearby is used; with no such node the method reports the
                // problem and returns.
                val nearbyNode = nodes.find { it.isNearby }

                if (nearbyNode == null) {
                    withContext(Dispatchers.Main) {
                        onError("No Wear OS watch connected nearby. Please make sure your watch is paired and connected.")
                    }
                    return
                }

                // A fresh single-thread executor is made for each call and is shut down in the
                // finally block, whether the remote start succeeded or failed.
                val executor = Executors.newSingleThreadExecutor()
                val remoteHelper = RemoteActivityHelper(context, executor)

                try {
                    // Targets the store listing for this app's own package name, opened on the
                    // watch through RemoteActivityHelper.
                    val intent =
                        Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=${context.packageName}"))
                            .addCategory(Intent.CATEGORY_BROWSABLE)

                    // The returned future is awaited, so a remote start that fails on the watch
                    // also reaches the catch below.
                    remoteHelper.startRemoteActivity(intent).get()

                    withContext(Dispatchers.Main) {
                        // Success is also reported through onError, with a message asking the user
                        // to look at the watch.
                        onError("Please check your watch to continue the installation")
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        onError("Could not open Play Store on watch. Please install manually from your watch.")
                    }
                } finally {
                    executor.shutdown()
                }
            } catch (e: ApiException) {
                withContext(Dispatchers.Main) {
                    onError(
                        when (e.statusCode) {
                            // Maps two known status codes to specific messages; every other status
                            // code gets a generic message.
                            CommonStatusCodes.API_NOT_CONNECTED -> "Wear OS is not connected. Please check your watch connection."
                            ConnectionResult.API_UNAVAILABLE -> "This device does not support Wear OS features."
                            else -> "Error connecting to Wear OS: Please check if your watch is properly connected."
                        }
                    )
                }
            } catch (e: Exception) {
                // Catches any non-API failure from the node query or the nearby-node lookup.
                withContext(Dispatchers.Main) {
                    onError("Could not connect to Wear OS. Please check if your watch is properly paired.")
                }
            }
        } catch (e: Exception) {
            // Outer catch for failures from the Play Services check or from getNodeClient, which
            // happen before the inner try starts.
            withContext(Dispatchers.Main) {
                onError("Could not verify Wear OS connection. Please check your watch settings.")
            }
        }
    }
}

/**
 * Requires context to be the MainActivity instance, because the cast throws ClassCastException for
 * any other Context. Each message, including the success message, is wrapped in a new ErrorMessage
 * and written on the main dispatcher.
 */
suspend fun launchPlayStore(
    context: Context,
    errorMessage: MutableState<ErrorMessage>
) {
    (context as MainActivity).launchPlayStoreOnWear(context) { error ->
        errorMessage.value = ErrorMessage(message = error)
    }
}
