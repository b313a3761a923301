/*
 * Shows how installing to the watch works: a 200dp-tall picture above a white explanatory
 * paragraph, stacked in a 12dp-padded column. Content is a ColumnScope extension, so it must be
 * called inside a Column, but it lays out its own nested Column rather than using that receiver.
 */
package com.normevo.halloweenpumpkinlx666

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

object InstallInstructionsContent {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // One 8dp value sets the image's corner radius, the spacer height and the text's
            // vertical padding, so the gap under the image is 8dp of spacer plus 8dp of padding,
            // 16dp in all.
            val cornerRadius = 8.dp
            // ContentScale.Fit keeps the drawable's aspect ratio inside the full-width, 200dp box,
            // and the rounded clip applies to that box rather than to the scaled picture.
            Image(
                painter = painterResource(R.drawable.install),
                contentDescription = "Install Instructions",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .clip(RoundedCornerShape(cornerRadius)),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(cornerRadius))
            Text(
                text = "When you click on \"Install on Wear OS Watch\", the watch face will open in Play Store on your watch. Check your watch to complete the installation.",
                modifier = Modifier.padding(vertical = cornerRadius),
                color = Color.White
            )
        }
    }
}
