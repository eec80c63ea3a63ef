package com.renvibex.ui.screens.player2.playerFormat

import android.webkit.WebView
import com.renvibex.Utils
import com.renvibex.ui.screens.player2.ControlsData
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double

/**
 * Until setWebView is called, every control does nothing and flowControls emits null. The controls
 * act on the page's first video element.
 */
class WebViewFormat: PlayerFormat {
    private lateinit var _webView: WebView
    /**
     * Polls the page roughly every 100 ms, as ExoFormat polls its player, and waits for each answer
     * before the next poll. Emits null while no WebView is set or the page has no video element.
     */
    override fun flowControls(): Flow<ControlsData?> = flow {
        delay(100)
        while (true) {
            //the video's state in milliseconds, or null: [buffering, buffered end, paused, current time, duration]
            emit(if (::_webView.isInitialized) {
                val state = suspendCancellableCoroutine { continuation ->
                    _webView.evaluateJavascript(VIDEO_STATE) { continuation.resume(it) }
                }
                Utils.serialization.decodeFromString<List<JsonPrimitive>?>(state)?.let {
                    ControlsData(
                        isBuffering = it[0].boolean,
                        bufferedTimeMs = it[1].double.toLong(),
                        isPaused = it[2].boolean,
                        currentTimeMs = it[3].double.toLong(),
                        durationMs = it[4].double.toLong()
                    )
                }
            } else null)
            delay(100)
        }
    }

    override fun play() {
        video("play()")
    }

    override fun pause() {
        video("pause()")
    }

    override fun setCurrentTime(milliseconds: Long) {
        video("currentTime = ${milliseconds / 1000.0}")
    }

    override fun rewind(seconds: Int) {
        // A negative value seeks back: rewind(-10) runs "v.currentTime += -10".
        video("currentTime += $seconds")
    }

    fun setWebView(webView: WebView) {
        _webView = webView
    }

    /**
     * Runs the statement on the page's video element; a page without one ignores it.
     */
    private fun video(statement: String) {
        if (!::_webView.isInitialized) return
        _webView.evaluateJavascript("(function (v) { if (v) v.$statement; })(document.querySelector('video'))", null)
    }

    private companion object {
        // Buffering while the video has no data ahead of its position (readyState below
        // HAVE_FUTURE_DATA). A duration still unknown (NaN) or endless (a live stream) reads as 0.
        const val VIDEO_STATE = "(function (v) { return v && [v.readyState < 3, " +
            "Math.round((v.buffered.length ? v.buffered.end(v.buffered.length - 1) : 0) * 1000), v.paused, " +
            "Math.round(v.currentTime * 1000), Math.round((isFinite(v.duration) ? v.duration : 0) * 1000)]; })(document.querySelector('video'))"
    }
}
