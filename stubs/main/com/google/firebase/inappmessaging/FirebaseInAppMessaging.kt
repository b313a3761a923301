// Stand-in for Firebase In-App Messaging (not served here): keeps the suppression flag, shows no
// messages.
package com.google.firebase.inappmessaging

class FirebaseInAppMessaging private constructor() {
    private var messagesSuppressed = false

    fun setMessagesSuppressed(suppressed: Boolean) {
        messagesSuppressed = suppressed
    }

    fun areMessagesSuppressed(): Boolean = messagesSuppressed

    companion object {
        /**
         * Not tied to any FirebaseApp, unlike the real getInstance.
         */
        private val instance = FirebaseInAppMessaging()

        @JvmStatic
        fun getInstance(): FirebaseInAppMessaging = instance
    }
}
