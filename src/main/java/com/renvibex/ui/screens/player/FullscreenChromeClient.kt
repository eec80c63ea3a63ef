package com.renvibex.ui.screens.player

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.core.view.isVisible
import kotlin.jvm.internal.Ref

/**
 * Shows the page's fullscreen video view in place of the WebView. While it is shown,
 * fullscreenExit holds the way back, which Back calls.
 */
internal class FullscreenChromeClient(
    private val customView: Ref.ObjectRef<View?>,
    private val customViewCallback: Ref.ObjectRef<CustomViewCallback?>,
    private val view: WebView,
    private val videoContainer: VideoContainer,
    private val fullscreenExit: MutableState<(() -> Unit)?>,
) : WebChromeClient() {
    override fun onShowCustomView(newView: View, callback: CustomViewCallback) {
        // Only one fullscreen view at a time; a second request is refused at once.
        if (customView.element != null) {
            callback.onCustomViewHidden()
            return
        }
        customView.element = newView
        customViewCallback.element = callback
        view.isVisible = false
        videoContainer.addView(newView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        // Leaving from the app's side tells the page, so it leaves fullscreen too.
        fullscreenExit.value = {
            closeFullscreen(customView, videoContainer, view, customViewCallback, fullscreenExit, true)
        }
    }

    override fun onHideCustomView() {
        closeFullscreen(customView, videoContainer, view, customViewCallback, fullscreenExit, false)
    }
}
