package com.renvibex.ui.screens.player

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Holds the player's WebView and, while the page is in fullscreen, the page's own video view on
 * top of it.
 */
internal class VideoContainer(
    context: Context,
    bridge: TvControlsBridge,
    webView: WebView,
) : FrameLayout(context)
