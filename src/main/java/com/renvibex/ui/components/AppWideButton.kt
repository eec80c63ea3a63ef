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
    val interactionSource = if (onLongClick != null) {
        // Remembered so the LaunchedEffect keyed on it is not restarted on recomposition.
        remember { MutableInteractionSource() }.also { interactionSource ->
            val viewConfig = LocalViewConfiguration.current
            LaunchedEffect(interactionSource) {
                // Kept outside the collector so the flag from a Press is still readable when its
                // Release arrives; each Press resets it.
                var isLongClick = false
                // collectLatest cancels the pending delay when the next interaction (Release or
                // Cancel) arrives, so letting go before the timeout never fires onLongClick.
                interactionSource.interactions.collectLatest { interaction ->
                    if (interaction is PressInteraction.Press) {
                        isLongClick = false
                        // Uses the platform long-press timeout so timing matches system long
                        // presses.
                        delay(viewConfig.longPressTimeoutMillis)
                        isLongClick = true
                        onLongClick()
                    } else if (interaction is PressInteraction.Release) {
                        // A Release after the long click has fired must not also trigger onClick.
                        if (!isLongClick) {
                            onClick()
                        }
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
        // The button's own click would fire onClick a second time alongside the collector.
        val onLocalClick = if (interactionSource != null) {
            // Clicks are dispatched from the interaction source collector above, so the button
            // itself gets a no-op lambda
            remember { {} }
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
