/*
 * Draws a Material 3 button in the theme's secondary colors that shows a 2 dp onSecondary border
 * only while it or a child has focus. The slot-based overload keeps the focus flag in saved state,
 * and each focus change recomposes the button with or without the border. The text overload passes
 * its click handler and modifier to the slot version, which then uses the default content padding.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

@Composable
fun AppButtonSecondary(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit
) {
    // rememberSaveable keeps the flag through recomposition and saved-state restore; it starts
    // false, so no border is drawn before the first focus event.
    val isFocused = rememberSaveable { mutableStateOf(false) }
    // Keyed on the state holder, so the same callback is reused across recompositions; hasFocus is
    // true when this node or any child is focused.
    val onFocusChanged: (FocusState) -> Unit = remember(isFocused) {
        { isFocused.value = it.hasFocus }
    }
    Button(
        onClick = onClick,
        modifier =
            modifier
                .onFocusChanged(onFocusChanged),
        shape = MaterialTheme.shapes.medium,
        colors =
            ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondary,
                contentColor = MaterialTheme.colorScheme.onSecondary
            ),
        border =
            if (isFocused.value) {
                // Writing the flag in the focus callback triggers recomposition, which picks this
                // stroke while focused.
                BorderStroke(2.dp, MaterialTheme.colorScheme.onSecondary)
            } else {
                null
            },
        contentPadding = contentPadding,
        content = content
    )
}

@Composable
fun AppButtonSecondary(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AppButtonSecondary(
        onClick = onClick,
        modifier = modifier
    ) {
        // The 8 dp vertical padding is added inside the default content padding, making the text
        // button taller than the slot version with the same content.
        Text(
            text = text,
            modifier =
                Modifier.padding(
                    vertical = 8.dp
                ),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
