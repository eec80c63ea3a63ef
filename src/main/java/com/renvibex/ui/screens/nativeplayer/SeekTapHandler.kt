/*
 * Turns pointer taps on one side of the player into view model calls. A single tap shows the
 * controls, and a long press calls playOrOnline. A double tap calls rewind with 10 on the right
 * side or -10 on the left.
 */
package com.renvibex.ui.screens.nativeplayer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class SeekTapHandler(
    private val model: NativePlayerViewModel,
    private val isRightSide: Boolean,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Because onDoubleTap is set, detectTapGestures waits to rule out a second tap before
        // firing onTap, so showControls runs slightly after a single tap.
        detectTapGestures(
            onLongPress = {
                model.playOrOnline()
            },
            onDoubleTap = {
                model.rewind(if (isRightSide) 10 else -10)
            },
            onTap = {
                model.showControls()
            },
        )
    }
}
