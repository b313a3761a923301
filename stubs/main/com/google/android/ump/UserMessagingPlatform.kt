// Stand-in for Google's User Messaging Platform (consent; not served here). Consent is kept in the
// app's own preferences: REQUIRED, with a form available, until that form is shown and closed,
// then OBTAINED; reset() clears it. The form closes as soon as it is shown. Only a test's own call
// to failNextUpdate makes the next update fail.
package com.google.android.ump

import android.app.Activity
import android.content.Context

/**
 * Carries only a message, whereas the real FormError also has an error code.
 */
class FormError(val message: String) {
    override fun toString() = message
}

class ConsentRequestParameters private constructor() {
    class Builder {
        /**
         * The flag is ignored here; the real builder passes it with the consent request.
         */
        fun setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean) = this
        fun build() = ConsentRequestParameters()
    }
}

interface ConsentInformation {
    object ConsentStatus {
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    val consentStatus: Int
    val isConsentFormAvailable: Boolean

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    )

    fun reset()
}

fun interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }

    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener)
}

object UserMessagingPlatform {
    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }

    private var updateError: FormError? = null

    /** For tests: the next requestConsentInfoUpdate fails with this error. */
    @JvmStatic
    fun failNextUpdate(error: FormError) {
        updateError = error
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE)

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = object : ConsentInformation {
        override val consentStatus
            get() = prefs(context).getInt("status", ConsentInformation.ConsentStatus.REQUIRED)
        override val isConsentFormAvailable
            get() = consentStatus == ConsentInformation.ConsentStatus.REQUIRED

        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener
        ) {
            val error = updateError
            updateError = null
            if (error != null) onFailure.onConsentInfoUpdateFailure(error) else onSuccess.onConsentInfoUpdateSuccess()
        }

        override fun reset() {
            prefs(context).edit().clear().apply()
        }
    }

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        onSuccess: OnConsentFormLoadSuccessListener,
        onFailure: OnConsentFormLoadFailureListener
    ) {
        // Loading always succeeds and never calls onFailure, unlike the real SDK, which can fail
        // to load a form.
        onSuccess.onConsentFormLoadSuccess { _, onDismissed ->
            prefs(context).edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).apply()
            onDismissed.onConsentFormDismissed(null)
        }
    }
}
