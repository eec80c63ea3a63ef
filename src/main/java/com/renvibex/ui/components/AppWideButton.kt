package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

/**
 * AppWideButton is a reusable button component that provides consistent styling
 * throughout the application.
 *
 * @param onClick Action to perform when the button is clicked.
 * @param modifier Optional modifier to apply to the button.
 * @param enabled Controls the enabled state of the button. When `false`, this component will not respond to user input.
 * @param onLongClick Optional action to perform when the button is long clicked.
 * @param content The content of the button.
 */
@Composable
fun AppWideButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit
) {
    // Drives the focus border drawn below.
    val hasFocus = rememberSaveable { mutableStateOf(false) }
    // Set when onLongClick fires so the click ending the same press is skipped; each Press resets it.
    val longClickFired = remember { mutableStateOf(false) }
    val currentOnLongClick = rememberUpdatedState(onLongClick)
    val interactionSource = if (onLongClick != null) {
        // Remembered so the LaunchedEffect keyed on it is not restarted on recomposition.
        remember { MutableInteractionSource() }.also { interactionSource ->
            val viewConfig = LocalViewConfiguration.current
            LaunchedEffect(interactionSource) {
                // collectLatest cancels the pending delay when the next interaction (Release or
                // Cancel) arrives, so letting go before the timeout never fires onLongClick.
                interactionSource.interactions.collectLatest { interaction ->
                    if (interaction is PressInteraction.Press) {
                        longClickFired.value = false
                        // Uses the platform long-press timeout so timing matches system long
                        // presses.
                        delay(viewConfig.longPressTimeoutMillis)
                        longClickFired.value = true
                        currentOnLongClick.value?.invoke()
                    }
                }
            }
        }
    } else {
        null
    }
    // Disable ripple effect for rectangular button focus. Otherwise, default ripple provides
    // a circular highlighting on button when in focus.
    DisableFocusRipple {
        // The button's own click also serves accessibility and keyboard activation.
        val onLocalClick: () -> Unit = if (interactionSource != null) {
            // A click ending a press whose long click has fired must not also trigger onClick.
            {
                if (longClickFired.value) {
                    longClickFired.value = false
                } else {
                    onClick()
                }
            }
        } else {
            onClick
        }

        FilledTonalButton(
            onClick = onLocalClick,
            modifier = modifier.onFocusChanged { hasFocus.value = it.hasFocus },
            enabled = enabled,
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface
            ),
            border = if (hasFocus.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface) else null,
            interactionSource = interactionSource,
            content = content
        )
    }
}
