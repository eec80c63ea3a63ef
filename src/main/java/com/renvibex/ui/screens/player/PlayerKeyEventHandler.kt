package com.renvibex.ui.screens.player

import androidx.compose.ui.input.key.KeyEvent

internal class PlayerKeyEventHandler(private val viewModel: PlayerViewModel) : Function1<KeyEvent, Boolean> {
    /**
     * Passes the Compose KeyEvent on to handleKeyEvent.
     */
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(
        viewModel, event
    )
}
