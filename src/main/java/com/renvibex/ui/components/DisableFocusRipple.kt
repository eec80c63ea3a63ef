/*
 * Wraps content so that Material 3 ripples inside it keep the default pressed, hovered and dragged
 * alpha but draw nothing when focused.
 */
package com.renvibex.ui.components

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.RippleDefaults
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun DisableFocusRipple(content: @Composable () -> Unit) {
    val rippleAlpha = RippleDefaults.RippleAlpha
    val alpha =
        RippleAlpha(
            pressedAlpha = rippleAlpha.pressedAlpha,
            focusedAlpha = 0f,
            hoveredAlpha = rippleAlpha.hoveredAlpha,
            draggedAlpha = rippleAlpha.draggedAlpha,
        )

    // Only composables inside content see this configuration, and its ripple color is left at the
    // constructor default.
    CompositionLocalProvider(
        LocalRippleConfiguration provides RippleConfiguration(rippleAlpha = alpha),
        content = content,
    )
}
