/*
 * Explains what to do when the watch already shows an uninstall option: a picture above a white
 * note saying the face only needs applying, inside a 12dp-padded column. As in the install panel,
 * Content is a ColumnScope extension that nests its own Column.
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

object UninstallInstructionsContent {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reused for the corner clip, the spacer and the text's vertical padding: image to
            // text is 8 + 8 = 16dp, and another 8dp follows the text.
            val cornerRadius = 8.dp
            // The image fills the column width at a fixed 200dp height; Fit scales the drawable
            // without cropping, so the rounded corners show on the picture only when it fills the
            // box.
            Image(
                painter = painterResource(R.drawable.unistall),
                contentDescription = "Uninstall Instructions",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .clip(RoundedCornerShape(cornerRadius)),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(cornerRadius))
            Text(
                text = "If it says UNINSTALL, the watch face is already installed. Just apply it like any other watch face.",
                modifier = Modifier.padding(vertical = cornerRadius),
                color = Color.White
            )
        }
    }
}
