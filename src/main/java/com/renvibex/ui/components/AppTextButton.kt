/*
 * Draws a pill-shaped, text-only button with a transparent container that shows a 2dp border in
 * its content colour while it or a child holds focus. Focus is tracked in local saved state, and
 * the highlighted flag switches the colour from the theme's primary to white.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AppTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
) {
    // Starts false and is set only by the focus callback below, and rememberSaveable keeps it
    // across recreation of the screen.
    var isFocused by rememberSaveable { mutableStateOf(false) }

    // The same colour feeds both the text and the focus border, so they always match.
    val contentColor =
        if (highlighted) Color.White
        else MaterialTheme.colorScheme.primary

    // The focus listener is added after the caller's modifier and uses hasFocus, so focus on any
    // child also shows the border.
    Card(
        modifier =
            modifier.onFocusChanged(
                onFocusChanged = { isFocused = it.hasFocus }
            ),
        onClick = onClick,
        shape = CircleShape,
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent, contentColor = contentColor
        ),
        border = if (isFocused) BorderStroke(2.dp, contentColor) else null
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
            text = text,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
