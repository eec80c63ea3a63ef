/*
 * Acts as a layout callback that recomputes the shared wide-mode flag on each call, so anything
 * reading that state follows the current layout width.
 */
package com.renvibex.ui.screens.info

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

class InfoScreenWideModeListener(
    private val density: Density,
    private val wideMode: MutableState<Boolean>
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        with(density) {
            // The size is in pixels, so density converts it to dp before the comparison.
            val widthDp = coordinates.size.width.toDp()
            // Wide layout once the measured width reaches 720dp
            wideMode.value = widthDp >= 720.dp
        }
    }
}
