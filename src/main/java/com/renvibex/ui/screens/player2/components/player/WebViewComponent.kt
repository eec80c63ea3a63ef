/*
 * Shows a web page in a 16:9 box through a single WebView hosted in Compose. On every update the
 * WebView is handed to the current format. The url is loaded only when it differs from the last
 * loaded one, which is kept in remembered state, and a later null url loads a blank page.
 */
package com.renvibex.ui.screens.player2.components.player

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.renvibex.ui.screens.player2.playerFormat.WebViewFormat

    /**
     * setWebView is called before the url check on every update, so a new format instance is bound
     * even when the url has not changed. JavaScript, DOM storage and playback without a user
     * gesture are all enabled, so page media can start without a tap.
     */
    @Composable
    fun WebViewComponent(
        playerPaddingValues: PaddingValues,
        url: String?,
        format: WebViewFormat
    ) {
        // The Box is sized only by aspectRatio, so its width comes from the parent's constraints
        // and its height is width times 9/16. For example, 360 wide gives 202.5 tall.
        Box(
            modifier = Modifier.aspectRatio(16f / 9f),
            contentAlignment = Alignment.Center
        ) {
            // Starts at null, so a first null url matches it and is skipped. The WebView then
            // stays on its empty initial page until a real url arrives.
            val loadedUrl = remember { mutableStateOf<String?>(null) }
            // factory runs once per WebView, so the settings are applied once. onRelease blanks
            // the page to stop media, then destroys the WebView.
            AndroidView(
                factory = { context ->
                    val webView = WebView(context)

                    // desactivamos foco
                    webView.isFocusable = false
                    webView.isFocusableInTouchMode = false

                    // aseguramos settings
                    val webSettings = webView.settings
                    webSettings.javaScriptEnabled = true
                    webView.webChromeClient = WebChromeClient()

                    webSettings.mediaPlaybackRequiresUserGesture = false
                    webSettings.userAgentString = "MDBPlayer/2.5.3"
                    webSettings.useWideViewPort = true

                    //SETTINGS
                    webSettings.domStorageEnabled = true

                    webView.setInitialScale(100)                      // zoom al 100%
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                    webView
                },
                modifier = Modifier.fillMaxSize(),
                update = { webView ->
                    // The format gets the WebView here, after the factory made it, and so does each
                    // later item's format, which reuses this WebView.
                    format.setWebView(webView)
                    if(url == loadedUrl.value) return@AndroidView
                    loadedUrl.value = url
                    webView.loadUrl(url ?: "about:blank")
                },
                onRelease = { webView ->
                    webView.stopLoading()
                    webView.loadUrl("about:blank")
                    webView.destroy()
                }
            )
        }
    }
