package com.renvibex.ui.screens.player

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * JavaScript bridge exposed to the injected player JS. Forwards the player's
 * controls visibility, PiP requests and episode changes to the callbacks on
 * the main thread.
 */
internal class TvControlsBridge(
    private val onControlsChanged: (Boolean) -> Unit,
    private val onPip: () -> Unit,
    private val onEpisode: (String, String) -> Unit,
) {
    /**
     * JavascriptInterface calls arrive on a WebView background thread, so callbacks are posted to
     * the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Set by the page once the injected player is ready.
    @Volatile var ready = false
        private set

    /** True while the page reports an active ad. */
    @Volatile
    @set:JavascriptInterface
    var adActive = false

    @JavascriptInterface
    fun setControlsActive(active: Boolean) {
        handler.post { onControlsChanged(active) }
    }

    @JavascriptInterface
    fun enterPip() {
        handler.post { onPip() }
    }

    @JavascriptInterface
    fun setReady() {
        // This is set directly rather than posted; @Volatile makes it visible to other threads.
        ready = true
    }

    /** Reports the season and episode the page is playing. */
    @JavascriptInterface
    fun recordEpisode(season: String, episode: String) {
        handler.post { onEpisode(season, episode) }
    }

    /** Hides the controls and clears the ready and ad state. */
    fun reset() {
        // The callback is posted, so it runs after reset returns.
        setControlsActive(false)
        ready = false
        adActive = false
    }
}
