package com.renvibex.ui.screens.player2.playerFormat

import com.renvibex.ui.screens.player2.ControlsData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class WebViewFormat: PlayerFormat {
    /**
     * The flow completes after this one emission, so collectors get no later updates. The controls
     * below do nothing.
     */
    override fun flowControls(): Flow<ControlsData?> = flow {
        //emits a single set of fixed placeholder values
        emit(ControlsData(
            isBuffering = false,
            bufferedTimeMs = 0L,
            isPaused = false,
            currentTimeMs = 42000L,
            durationMs = 60000L
        ))
    }

    override fun play() {
    }

    override fun pause() {
    }

    override fun setCurrentTime(milliseconds: Long) {
    }

    override fun rewind(seconds: Int) {
    }
}
