/*
 * Renders an outlined icon button from a drawable resource id and gives it a 3 dp white border
 * only while it is focused. Focus is tracked the same way as in the secondary button: a saved
 * boolean is set from onFocusChanged and read when the border is chosen. The button is built
 * inside DisableFocusRipple. A null iconSize leaves the Icon at its default sizing, and a null
 * tint falls back to the theme's onBackground color.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AppIconButton(
    onClick: () -> Unit,
    icon: Int,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    iconSize: Dp? = null,
    tint: Color? = null,
) {
    // Starts false, so the button first draws without a border; a focus event flips it and the
    // recomposition switches the border below.
    val isFocused = rememberSaveable { mutableStateOf(false) }
    DisableFocusRipple {
        // Remembered with isFocused as the key, so recompositions reuse one callback as long as
        // the saved state holder stays the same.
        val onFocusChanged: (FocusState) -> Unit =
            remember(isFocused) { { isFocused.value = it.hasFocus } }
        OutlinedIconButton(
            onClick = onClick,
            modifier = modifier.onFocusChanged(onFocusChanged),
            border =
                if (isFocused.value) {
                    BorderStroke(3.dp, Color.White)
                } else {
                    // Passing null gives the outlined button no border at all while unfocused,
                    // rather than its default outline.
                    null
                },
            content = {
                Icon(
                    painter = painterResource(icon),
                    contentDescription = contentDescription,
                    modifier = if (iconSize != null) Modifier.size(iconSize) else Modifier,
                    tint = tint ?: MaterialTheme.colorScheme.onBackground
                )
            }
        )
    }
}
