/*
 * Reacts to gestures on one side of the player. A long press opens the menu, and a single tap
 * shows the controls and closes the menu. isRightSide is fixed for each instance, so each side
 * needs its own handler. Because onDoubleTap is set, detectTapGestures waits out the double-tap
 * timeout before it reports a single tap.
 */
package com.renvibex.ui.screens.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PlayerScreenPointerInput(
    private val viewModel: PlayerViewModel,
    private val isRightSide: Boolean
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            // Double tap on the right side seeks forward, on the left side backward.
            onDoubleTap = { viewModel.rewind(if (isRightSide) 10.0f else -10.0f) },
            onLongPress = { viewModel.showMenu() },
            onTap = {
                viewModel.showControls()
                viewModel.hideMenu()
            }
        )
    }
}
