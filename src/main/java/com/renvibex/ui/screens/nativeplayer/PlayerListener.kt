/*
 * Copies ExoPlayer events into one shared loading flag and shows a toast when playback fails. Each
 * callback writes the same MutableState, so the most recent event decides the flag.
 */
package com.renvibex.ui.screens.nativeplayer

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/** Класс-слушатель состояния плеера. */
internal class PlayerListener(
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
) : Player.Listener {

    /**
     * Only buffering sets the flag, ready and ended clear it, and idle keeps the current value.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        isLoading.value =
            when (playbackState) {
                Player.STATE_BUFFERING -> true
                Player.STATE_READY,
                Player.STATE_ENDED -> false
                else -> isLoading.value
            }
    }

    override fun onIsLoadingChanged(isLoadingExo: Boolean) {
        isLoading.value = isLoadingExo
    }

    /**
     * Clears the flag so a failed stream does not keep showing loading.
     */
    override fun onPlayerError(error: PlaybackException) {
        Toast.makeText(context, error.errorCodeName, Toast.LENGTH_LONG).show()
        isLoading.value = false
    }

}
