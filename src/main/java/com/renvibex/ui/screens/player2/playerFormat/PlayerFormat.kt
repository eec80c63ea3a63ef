/*
 * Playback controls and a flow of sampled control state, implemented over an ExoPlayer and over a
 * WebView.
 */
package com.renvibex.ui.screens.player2.playerFormat

import com.renvibex.ui.screens.player2.ControlsData
import kotlinx.coroutines.flow.Flow

interface PlayerFormat {
    fun flowControls(): Flow<ControlsData?>
    fun play()
    fun pause()
    fun setCurrentTime(milliseconds: Long)
    fun rewind(seconds: Int)
}
