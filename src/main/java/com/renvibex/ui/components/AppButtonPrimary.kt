/*
 * Renders a theme-coloured primary button with a text label; a focus flag, set by the focus
 * modifier and read when picking the border, gives the focused button a visible outline.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

@Composable
fun AppButtonPrimary(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Kept with rememberSaveable, so the flag starts false and survives configuration changes.
    var hasFocus by rememberSaveable { mutableStateOf(false) }
    Button(
        modifier = modifier
            .onFocusChanged {
                // Appended after the caller's modifier so theirs still applies; hasFocus is also
                // true when a child holds focus, and each change recomposes the border.
                hasFocus = it.hasFocus
            },
        onClick = onClick,
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ),
        // Outline the button while it has focus
        border = if (hasFocus) BorderStroke(
            width = 2.dp,
            color = MaterialTheme.colorScheme.onPrimary,
        ) else null,
    ) {
        // This vertical padding adds to the button's own content padding, making it taller than
        // the Material default.
        Text(
            modifier = Modifier
                .padding(
                    vertical = 8.dp,
                ),
            text = text,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
