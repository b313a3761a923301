/*
 * Builds the row content for the install-on-watch button: a watch icon and a bold 16sp label, laid
 * out side by side because Content is a RowScope extension called inside a Row receiver.
 */
package com.normevo.halloweenpumpkinlx666

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object WatchButtonContent {
    @Composable
    fun RowScope.Content() {
        // The icon has a null description because the label beside it already names the action;
        // its 8dp end padding separates the two.
        Icon(
            imageVector = Icons.Default.Watch,
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp),
            tint = ButtonTextColor
        )
        Text(
            text = "Install on Wear OS Watch",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
