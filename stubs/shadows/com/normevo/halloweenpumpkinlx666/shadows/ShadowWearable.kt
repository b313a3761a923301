// Stand-in for the paired Wear OS watch, a device this Robolectric phone lacks: getNodeClient
// answers a NodeClient over the watches paired here. None is paired until a test, or the start's
// -Dwatch=NAME, calls pair; a test may make the node query fail. On by default through
// robolectric.properties.
package com.normevo.halloweenpumpkinlx666.shadows

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(Wearable::class)
class ShadowWearable {
    class PairedWatch(private val id: String, private val name: String, private val nearby: Boolean) : Node {
        override fun getId() = id
        override fun getDisplayName() = name
        override fun isNearby() = nearby
    }

    class PairedWatchNodeClient(context: Context) : NodeClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun getConnectedNodes(): Task<List<Node>> =
            nodeQueryFailure?.let { Tasks.forException(it) } ?: Tasks.forResult(pairedWatches.toList())

        // The Wear OS companion app, which RemoteActivityHelper hands the remote intent to.
        override fun getCompanionPackageForNode(nodeId: String): Task<String> =
            Tasks.forResult("com.google.android.wearable.app")

        /**
         * Always fails in this stub, whereas the Play services NodeClient answers with the node
         * for the device it runs on.
         */
        override fun getLocalNode(): Task<Node> = Tasks.forException(UnsupportedOperationException())

        override fun getNodeId(address: String): Task<String> = Tasks.forException(UnsupportedOperationException())
    }

    companion object {
        private val pairedWatches = mutableListOf<Node>()

        // Set by a test to make the node query fail as Play services would.
        @JvmStatic
        var nodeQueryFailure: Exception? = null

        @JvmStatic
        fun pair(name: String, nearby: Boolean = true) {
            pairedWatches += PairedWatch("watch-${pairedWatches.size + 1}", name, nearby)
        }

        @JvmStatic
        @Implementation
        fun getNodeClient(context: Context): NodeClient = PairedWatchNodeClient(context)

        @JvmStatic
        @Implementation
        fun getNodeClient(activity: Activity): NodeClient = PairedWatchNodeClient(activity)

        @JvmStatic
        @Resetter
        fun reset() {
            pairedWatches.clear()
            nodeQueryFailure = null
        }
    }
}
