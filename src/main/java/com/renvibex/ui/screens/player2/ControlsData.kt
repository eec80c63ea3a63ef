/*
 * Player state snapshot for the controls, with times in milliseconds.
 */
package com.renvibex.ui.screens.player2

data class ControlsData(
    val isBuffering: Boolean,
    val bufferedTimeMs: Long,
    val isPaused: Boolean,
    val currentTimeMs: Long,
    val durationMs: Long
)
