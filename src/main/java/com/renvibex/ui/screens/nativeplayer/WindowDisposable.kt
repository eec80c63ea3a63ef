package com.renvibex.ui.screens.nativeplayer

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer

/** Состояние для возврата к исходному состоянию интерфейса. */
internal class WindowDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val windowInsetsController: WindowInsetsControllerCompat,
    private val window: Window,
    private val player: ExoPlayer,
) : DisposableEffectResult {

    /**
     * The observer is removed first, so no lifecycle event arrives during teardown. The bars, bar
     * behaviour and screen-on flag are restored before the player is released.
     */
    override fun dispose() {
        // Отписываемся от событий жизненного цикла
        lifecycle.removeObserver(observer)
        // Возвращаем системные панели.
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
        // Возвращаем поведение панелей по умолчанию.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        // Снимаем флаг, не дающий экрану погаснуть
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Очищаем используемую память для плеера
        player.release()
    }

}
