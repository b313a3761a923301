/*
 * Colour constants shared by the Compose screens; the main column paints BackgroundColor behind
 * everything.
 */
package com.normevo.halloweenpumpkinlx666

import androidx.compose.ui.graphics.Color

// Pumpkin orange buttons with dark text on a night background
val ButtonColor = Color(0xFFFF7518)
val ButtonTextColor = Color(0xFF1A0F00)
val BackgroundColor = Color(0xFF121212)
