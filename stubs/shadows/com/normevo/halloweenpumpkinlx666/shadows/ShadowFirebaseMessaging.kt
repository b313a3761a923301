// Stand-in for FCM registration, which goes to Google's servers through Play services and can't be
// reached here: getToken issues one token per installation (kept in the app's preferences) and
// subscribeToTopic records the topic; both tasks complete. On by default through
// robolectric.properties.
package com.normevo.halloweenpumpkinlx666.shadows

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {
    @Implementation
    fun getToken(): Task<String> {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE)
        val token = prefs.getString("token", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("token", it).apply()
        }
        return Tasks.forResult(token)
    }

    @Implementation
    fun subscribeToTopic(topic: String): Task<Void> {
        // Any string is recorded; the real method rejects topic names outside FCM's allowed
        // pattern.
        subscribedTopics += topic
        return Tasks.forResult(null)
    }

    companion object {
        @JvmStatic
        val subscribedTopics = mutableSetOf<String>()

        @JvmStatic
        @Resetter
        fun reset() = subscribedTopics.clear()
    }
}
