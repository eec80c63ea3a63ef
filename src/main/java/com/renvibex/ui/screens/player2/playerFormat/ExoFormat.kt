/*
 * Adapts an ExoPlayer to PlayerFormat. Until setPlayer is called, every control returns without
 * effect and flowControls emits null. Afterwards the controls forward to the player, and the flow
 * samples the player's state about every 100 ms into ControlsData.
 */
package com.renvibex.ui.screens.player2.playerFormat

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.renvibex.ui.screens.player2.ControlsData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ExoFormat: PlayerFormat {
    private lateinit var _player: ExoPlayer
    override fun flowControls(): Flow<ControlsData?> {
        val watch = flow {
            delay(100)
            while (true) {
                // This check runs on every poll, so a player set after collection has begun
                // appears at the next sample.
                emit(if (::_player.isInitialized) {
                    _player.run {
                        ControlsData(
                            isBuffering = playbackState == Player.STATE_BUFFERING,
                            bufferedTimeMs = bufferedPosition,
                            isPaused = !_player.isPlaying,
                            currentTimeMs = currentPosition,
                            durationMs = duration
                        )
                    }
                } else null)
                delay(100)
            }
        }
        return watch
    }

    override fun play() {
        if (!::_player.isInitialized) return
        _player.play()
    }

    override fun pause() {
        if (!::_player.isInitialized) return
        _player.pause()
    }

    override fun setCurrentTime(milliseconds: Long) {
        if (!::_player.isInitialized) return
        _player.seekTo(milliseconds)
    }

    override fun rewind(seconds: Int) {
        if (!::_player.isInitialized) return
        // A negative value seeks back: at 30000 ms, rewind(-10) seeks to 20000.
        _player.seekTo(_player.currentPosition + (seconds * 1000L))
    }

    fun setPlayer(player: ExoPlayer) {
        // Replaces any earlier player, and later calls and polls use the new one.
        _player = player
    }
}
