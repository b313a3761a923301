/*
 * Draws the inside of a button row: a palette icon, then a bold 16sp label for themes; Content
 * extends RowScope, so callers must be inside a Row receiver.
 */
package com.normevo.halloweenpumpkinlx666

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object PaletteButtonContent {
    @Composable
    fun RowScope.Content() {
        Icon(
            imageVector = Icons.Default.Palette,
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp),
            tint = ButtonTextColor
        )
        // The label sets no color, so it takes the surrounding content color, whereas the icon
        // above is tinted with ButtonTextColor.
        Text(
            text = "Samsung Themes",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
