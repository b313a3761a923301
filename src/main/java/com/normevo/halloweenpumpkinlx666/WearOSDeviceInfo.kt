/*
 * Holds connection status, device name and compatibility flag, defaulting to disconnected.
 */
package com.normevo.halloweenpumpkinlx666

data class WearOSDeviceInfo(
    val isConnected: Boolean = false,
    val deviceName: String = "",
    val isWearOS4Compatible: Boolean = false
)
