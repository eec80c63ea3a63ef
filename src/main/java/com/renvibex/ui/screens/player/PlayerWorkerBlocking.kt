package com.renvibex.ui.screens.player

import android.os.Build
import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import com.renvibex.dto.ServerVariables

/**
 * Register a [ServiceWorkerClient] that applies the same block logic as
 * [PlayerWebViewClient] (`shouldInterceptRequest`) to Service-Worker requests.
 * No-op on API < 24.
 *
 * [premium] is passed through to [getBlockType].
 */
fun installPlayerWorkerBlocking(config: () -> ServerVariables?, premium: () -> Boolean) {
    // ServiceWorkerController exists only from API 24.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
    val controller = ServiceWorkerController.getInstance()
    // The controller is process-wide, so this covers every WebView and ignores the movie-page
    // flag. Calling again replaces the previous client.
    controller.setServiceWorkerClient(object : ServiceWorkerClient() {
        override fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse? {
            val url = request.url
            // Config and premium are read on each request, so later changes apply without
            // reinstalling.
            val blockType = getBlockType(url, config(), premium()) ?: return null
            return blockedResponse(request.url, blockType)
        }
    })
}
