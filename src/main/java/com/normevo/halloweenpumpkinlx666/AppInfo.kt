package com.normevo.halloweenpumpkinlx666

/**
 * The two video fields default to off, so non-video entries can leave them out.
 */
data class AppInfo(
    val name: String,
    val description: String,
    val iconResId: Int,
    val playStoreUrl: String,
    val isVideo: Boolean = false, // Whether this is a video-based app
    val videoResId: Int? = null // Resource ID for the video file
)
