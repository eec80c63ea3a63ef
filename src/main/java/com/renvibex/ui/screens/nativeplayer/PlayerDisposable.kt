package com.renvibex.ui.screens.nativeplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/** Состояние плеера: мы удаляем [listener] и очищаем используемую память для плеера. */
internal class PlayerDisposable(
    private val player: ExoPlayer,
    private val listener: PlayerListener
) : DisposableEffectResult {

    override fun dispose() {
        // The listener is removed before release, so no late callback writes isLoading.
        player.removeListener(listener)
        player.release()
    }

}
