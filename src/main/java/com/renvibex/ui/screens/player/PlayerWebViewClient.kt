/*
 * Wraps a player page in a WebView, adds player controls through injected scripts and blocks some
 * traffic on movie pages. After each http(s) page finishes loading, the common script runs, and on
 * movie pages the movie script follows. Once the movie script has run, the WebView is kept so the
 * control methods can call the injected API object. A new page load clears that reference until
 * injection finishes again. Results of the data and menu calls are decoded and emitted on the
 * shared flows in the scope the caller passes in.
 */
package com.renvibex.ui.screens.player

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.renvibex.Utils
import com.renvibex.dto.ServerVariables

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PlayerWebViewClient(
    applicationContext: Context,
    private val serverVariables: StateFlow<ServerVariables?>,
    isCurrentPageIsMovie: Boolean,
    private val isPremium: () -> Boolean,
) : WebViewClient() {
    private val playerCommonScript = Utils.loadAssets(applicationContext, "injection_common.js")
    private val playerMovieScript = Utils.loadAssets(applicationContext, "injection_movie.js")
    /**
     * No replay: an emit waits for current collectors, and with none the value is dropped.
     */
    private val mutableData = MutableSharedFlow<PlayerData>()
    val data: Flow<PlayerData> = mutableData
    private val mutableMenuData = MutableSharedFlow<List<PlayerMenuItem>>()
    val menuData: Flow<List<PlayerMenuItem>> = mutableMenuData
    /** Whether the current page is a movie page; enables request blocking and the movie script. */
    var isCurrentPageIsMovie = isCurrentPageIsMovie
    /**
     * Stays null until the movie script finishes, so every control call before then does nothing.
     */
    private var webViewWithMovieScript: WebView? = null

    /**
     * The callback gets the script result as JSON; a literal null or a parse failure emits
     * nothing.
     */
    fun requestData(scope: CoroutineScope) {
        webViewWithMovieScript?.evaluateJavascript("$API_OBJ.fetchData()") {
            val data = try {
                Utils.serialization.decodeFromString<PlayerData?>(it)
            } catch (e: Exception) {
                e.printStackTrace()
                return@evaluateJavascript
            } ?: return@evaluateJavascript

            scope.launch {
                mutableData.emit(data)
            }
        }
    }

    fun playPause() {
        webViewWithMovieScript?.evaluateJavascript("$API_OBJ.playPause()") {}
    }

    fun rewind(seconds: Float) {
        // The Float is written into the script as text, so 10f becomes rewind(10.0).
        webViewWithMovieScript?.evaluateJavascript("$API_OBJ.rewind($seconds)") {}
    }

    fun setCurrentTime(seconds: Float) {
        webViewWithMovieScript?.evaluateJavascript("$API_OBJ.setCurrentTime($seconds)") {}
    }

    fun playPrevious() {
        webViewWithMovieScript?.evaluateJavascript("$API_OBJ.playPrevious()") {}
    }

    fun playNext() {
        webViewWithMovieScript?.evaluateJavascript("$API_OBJ.playNext()") {}
    }

    fun showMenu(scope: CoroutineScope) {
        // Unlike requestData, a decode failure still emits an empty list.
        webViewWithMovieScript?.evaluateJavascript("$API_OBJ.getMenu()") {
            val items = try {
                Utils.serialization.decodeFromString<List<PlayerMenuItem>>(it)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }

            scope.launch {
                mutableMenuData.emit(items)
            }
        }
    }

    fun clickMenuItem(id: Int) {
        webViewWithMovieScript?.evaluateJavascript("$API_OBJ.processMenuItem($id)") {}
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Cleared so commands are not sent to the new page before its scripts are injected again.
        webViewWithMovieScript = null
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Skips about:blank and non-http pages, such as the bundled error page loaded below, so
        // they get no injection.
        if (view == null || url == null || url == "about:blank" || !url.startsWith("http")) return
        view.evaluateJavascript(playerCommonScript) {
            // The flag is read when the common script completes, not when the load started.
            if (!isCurrentPageIsMovie) return@evaluateJavascript
            view.evaluateJavascript(playerMovieScript) {
                webViewWithMovieScript = view
            }
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Failed subresources are ignored; only a failed main document shows the error page.
        if (!request.isForMainFrame) return
        view.loadUrl("file:///android_asset/player_error.html")
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        val url = request?.url ?: return super.shouldInterceptRequest(view, request)
        // Blocking applies only on movie pages and reads the current server variables and premium
        // state on every request.
        if (isCurrentPageIsMovie) {
            getBlockType(url, serverVariables.value, isPremium())
                ?.let { return blockedResponse(url, it) }
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest,
    ): Boolean {
        if (view == null) return false
        if (isCurrentPageIsMovie)
            // On movie pages, blocked navigations are cancelled and all others stay in the
            // WebView.
            return getBlockType(request.url, serverVariables.value, isPremium()) != null
        if (!request.isForMainFrame) return false
        // Only user-tapped main-frame links open outside, and returning true keeps the WebView on
        // its page.
        if (!request.hasGesture()) return false
        Utils.openLink(view.context, request.url.toString())
        return true
    }

    companion object {
        const val API_OBJ = "_MDB_app_injected_API"
    }
}
