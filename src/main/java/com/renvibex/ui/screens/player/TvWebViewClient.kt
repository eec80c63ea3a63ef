package com.renvibex.ui.screens.player

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renvibex.AppViewModel

/**
 * The embedded player's client: it answers blocked requests and navigations with
 * [blockedResponse], and runs the watch history and TV controls scripts on every loaded page.
 */
internal class TvWebViewClient(
    private val appViewModel: AppViewModel,
    private val bridge: TvControlsBridge,
    private val watchHistoryScript: String,
    private val injectionScript: String,
) : WebViewClient() {
    private fun blockType(url: Uri) =
        getBlockType(url, appViewModel.serverVariables.value, appViewModel.userDto.value?.isPremium == true)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // A new page brings its own player, so the previous page's state is dropped.
        bridge.reset()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Blank and other non-http pages get no scripts.
        if (view == null || url == null || !url.startsWith("http")) return
        view.evaluateJavascript(watchHistoryScript, null)
        view.evaluateJavascript(injectionScript, null)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url ?: return super.shouldInterceptRequest(view, request)
        blockType(url)?.let { return blockedResponse(url, it) }
        return super.shouldInterceptRequest(view, request)
    }

    // Blocked navigations are cancelled; nothing is handed to another app.
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean =
        blockType(request.url) != null
}
