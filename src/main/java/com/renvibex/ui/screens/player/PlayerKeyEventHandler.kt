package com.renvibex.ui.screens.player

import androidx.compose.ui.input.key.KeyEvent

internal class PlayerKeyEventHandler(private val viewModel: PlayerViewModel) : Function1<KeyEvent, Boolean> {
    /**
     * Passes the underlying Android KeyEvent, not the Compose wrapper, to handleKeyEvent.
     */
    override fun invoke(event: KeyEvent): Boolean = PlayerScreenKt.handleKeyEvent(
        viewModel, event.nativeKeyEvent
    )
}
