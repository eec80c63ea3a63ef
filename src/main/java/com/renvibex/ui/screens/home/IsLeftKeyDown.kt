package com.renvibex.ui.screens.home

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Checks whether the event is a press of the left direction key.
 */
private object IsLeftKeyDown : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up is excluded, so one press matches once rather than on both press and release.
        return event.key == Key.DirectionLeft && event.type == KeyEventType.KeyDown
    }
}
