/*
 * Matches only the key-down phase of the left arrow, so the key-up of the same press returns
 * false.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

val LeftKeyDownFilter: (KeyEvent) -> Boolean = { keyEvent ->
    keyEvent.key == Key.DirectionLeft && keyEvent.type == KeyEventType.KeyDown
}
