package com.normevo.halloweenpumpkinlx666

/**
 * The apps listed behind "View All Our Apps". A video entry plays its raw clip in place of the
 * icon.
 */
val ourApps = listOf(
    AppInfo(
        name = "Halloween Pumpkin",
        description = "The pumpkin watch face for Wear OS.",
        iconResId = R.drawable.app_icon,
        playStoreUrl = "https://play.google.com/store/apps/details?id=com.normevo.halloweenpumpkinlx666"
    ),
    AppInfo(
        name = "More Watch Faces",
        description = "Watch faces for Wear OS on Google Play.",
        iconResId = R.drawable.app_icon,
        playStoreUrl = "https://play.google.com/store/search?q=watch%20face&c=apps",
        isVideo = true,
        videoResId = R.raw.preview
    )
)
