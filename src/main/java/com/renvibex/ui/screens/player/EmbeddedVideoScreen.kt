/*
 * Hosts a web video player in a Compose screen and filters its traffic with block rules from the
 * server variables. The screen first waits for those variables, showing a spinner or a retry
 * button. Once they are ready it builds a WebView inside a VideoContainer, with a JavaScript
 * bridge, a fullscreen client, request blocking and download handling, and loads the player URL
 * with its "host" parameter rewritten. getBlockType is the one rule check, used both for blocked
 * requests and for handleDownload. Back presses, system bars, picture-in-picture and resize
 * listeners are tied to the composition and undone on dispose or release.
 */
package com.renvibex.ui.screens.player

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.net.toUri
import androidx.core.util.Consumer
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.AppViewModel
import com.renvibex.Utils
import com.renvibex.dto.ServerVariables
import com.renvibex.repository.MainRepository
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

// Checks a URL against the server's exact-URL and domain/path block rules.
fun getBlockType(url: Uri, vars: ServerVariables?, isPremium: Boolean): BlockType? {
	// With no server variables yet, nothing is blocked.
	if (vars == null) return null

	val blockedExactUrls = vars.videoBlockedUrls(isPremium)
	val urlString = url.toString().substringBefore('#')
	if (blockedExactUrls.any { it.trim() == urlString }) {
		return BlockType.EXACT_URL
	}

	// A URL with no host, such as a data: URI, can never match a domain rule.
	val host = url.host?.lowercase() ?: return null
	val path = url.path ?: ""
	val blockedDomains = vars.videoBlockedDomains(isPremium)
	for (domainRule in blockedDomains) {
		val trimmedRule = domainRule
			.trim()
			.removePrefix("*.")
		if (trimmedRule.isEmpty()) continue
		val blockedHost = trimmedRule
			.let { if (it.contains("://")) it else "https://$it" }

		val blockedUri = blockedHost.toUri()
		// Rules that yield no host are skipped rather than matching everything.
		val blockedDomain = blockedUri.host?.lowercase() ?: continue
		val blockedPath = blockedUri.path ?: ""
		// The leading dot lets "cdn.ads.net" match rule "ads.net" while "badads.net" does not. The
		// path is a plain prefix, so "/vast" also matches "/vastly", and a rule with no path
		// matches every path on the host.
		val domainMatches = host == blockedDomain || host.endsWith(".$blockedDomain")
		if (domainMatches && path.startsWith(blockedPath)) {
			return BlockType.DOMAIN
		}
	}

	return null
}

// Empty replacement for blocked requests; ad XML requests get an empty VAST document.
fun blockedResponse(url: Uri, type: BlockType): WebResourceResponse {
	val path = url.path ?: ""
	// A path containing "load-xml" is treated as an ad XML request. An empty VAST 3.0 root is a
	// valid document with no ads, so the player can go on instead of failing on an empty body.
	val isXml = path.contains("load-xml")
	val mimeType = if (isXml) "application/xml" else "text/plain"
	val body = if (isXml) "<VAST version=\"3.0\"></VAST>" else ""
	// no-store keeps the empty body out of the cache, and the wildcard origin lets cross-origin
	// player scripts read it.
	val headers = mapOf(
		"Cache-Control" to "no-store",
		"Access-Control-Allow-Origin" to "*",
	)

	val stream = ByteArrayInputStream(body.toByteArray(Charsets.UTF_8))
	return WebResourceResponse(
		mimeType,
		"UTF-8",
		200,
		"OK",
		headers,
		stream,
	)
}

// Keeps all query parameters except "host", which is replaced with a fixed value.
private fun createDirectPlayerUrl(rawUrl: String): String {
	// Anything not starting with "http" (which covers https) is returned unchanged.
	if (!rawUrl.startsWith("http")) return rawUrl

	val original = rawUrl.toUri()
	val url = original
		.buildUpon()
		.clearQuery()

	// The query is rebuilt from scratch so every "host" value is dropped, in any letter case,
	// while other parameters keep all their values. For example "?a=1&host=x&b=2" becomes
	// "?a=1&b=2&host=videohost.example".
	original.queryParameterNames.forEach { name ->
		if (!name.equals("host", ignoreCase = true)) {
			original.getQueryParameters(name).forEach { value ->
				url.appendQueryParameter(name, value)
			}
		}
	}

	return url
		.appendQueryParameter("host", "videohost.example")
		.build()
		.toString()
}

/**
 * Nothing is created until the rules load. The factory then builds the bridge, installs request
 * blocking and configures the WebView, and update loads the URL. onRelease first resets the shared
 * state and leaves fullscreen, then blanks, detaches and destroys the WebView, so no callback
 * touches a destroyed view.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun EmbeddedVideoScreen(
	appViewModel: AppViewModel,
	movieUrl: String,
	mainRepository: MainRepository,
) {
	val activity = LocalActivity.current as ComponentActivity
	// Keyed on movieUrl, so the rewrite reruns only when the movie changes.
	val playerUrl = remember(movieUrl) { createDirectPlayerUrl(movieUrl) }
	// The key includes movieUrl, so each movie gets its own history ViewModel.
	val historyViewModel = viewModel(key = "embedded-history/$movieUrl") {
		EmbeddedHistoryViewModel(mainRepository, movieUrl)
	}
	// Holds the exit action while the player is fullscreen and null otherwise; closeFullscreen
	// clears it, which disables the first back handler.
	val fullscreenExit = remember { mutableStateOf<(() -> Unit)?>(null) }
	val pageControlsShown = remember { mutableStateOf(false) }
	val webViewRef = remember { mutableStateOf<WebView?>(null) }
	// These three states are keyed on movieUrl, so a new movie starts back at the spinner with no
	// failure shown.
	val rulesReady = remember(movieUrl) { mutableStateOf(false) }
	val rulesFailed = remember(movieUrl) { mutableStateOf(false) }
	val ruleReloadKey = remember(movieUrl) { mutableStateOf(0) }
	val scope = rememberCoroutineScope()

	// Reruns when the movie changes or Retry bumps ruleReloadKey. The failure flag is cleared
	// first so the spinner shows again during a retry.
	LaunchedEffect(movieUrl, ruleReloadKey.value) {
		rulesFailed.value = false
		val loadedNow = appViewModel.refreshServerVariables()
		rulesReady.value = loadedNow
		rulesFailed.value = !loadedNow
	}

	BackHandler(enabled = fullscreenExit.value != null) {
		fullscreenExit.value?.invoke()
	}
	// Registered after the fullscreen handler, so when both are enabled this one gets the back
	// press first. It sends "back" to the page script only if the page defined it.
	BackHandler(enabled = pageControlsShown.value) {
		webViewRef.value?.evaluateJavascript("window.__mdbTvCommand && window.__mdbTvCommand('back')", null)
	}

	// System bars stay hidden for as long as the screen is composed; a swipe shows them only
	// briefly, and onDispose restores them.
	DisposableEffect(activity) {
		val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
		controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
		controller.hide(WindowInsetsCompat.Type.systemBars())
		onDispose {
			controller.show(WindowInsetsCompat.Type.systemBars())
		}
	}

	// Keyed on the WebView, so the listeners attach once the factory has stored it and detach when
	// it is released. While it is null there is nothing to attach.
	DisposableEffect(activity, webViewRef.value) {
		val webView = webViewRef.value ?: return@DisposableEffect onDispose { }
		val pictureModeListener = Consumer<PictureInPictureModeChangedInfo> {
			webView.requestLayout()
			fitPlayer(webView, activity)
		}
		val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
			if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
				fitPlayer(webView, activity)
			}
		}
		activity.addOnPictureInPictureModeChangedListener(pictureModeListener)
		webView.addOnLayoutChangeListener(layoutChangeListener)
		onDispose {
			activity.removeOnPictureInPictureModeChangedListener(pictureModeListener)
			webView.removeOnLayoutChangeListener(layoutChangeListener)
		}
	}

	Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
		if (!rulesReady.value) {
			Column(
				modifier = Modifier.align(Alignment.Center),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.CenterHorizontally,
			) {
				if (rulesFailed.value) {
					Text(text = "Не удалось загрузить настройки плеера", color = Color.White)
					Button(
						onClick = {
							ruleReloadKey.value++
						},
					) {
						Text(text = "Повторить")
					}
				} else {
					CircularProgressIndicator()
				}
			}
		} else {
			// The blocking lambdas read the view model on every call rather than capturing values,
			// so rules reloaded later still apply.
			AndroidView(
				modifier = Modifier.fillMaxSize(),
				factory = { ctx ->
					val injectionScript = Utils.loadAssets(ctx, "injection_tv_controls.js")
					val watchHistoryScript = Utils.loadAssets(ctx, "injection_watch_history.js")
					val tvControlsHandler = historyViewModel::record
					val bridge = TvControlsBridge(
						{ pageControlsShown.value = it },
						{ if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE)) activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build()) },
						tvControlsHandler
					)

					installPlayerWorkerBlocking(
						{ appViewModel.serverVariables.value },
						{ appViewModel.userDto.value?.isPremium == true },
					)

					val webView = WebView(ctx)
					webViewRef.value = webView
					val videoContainer = VideoContainer(ctx, bridge, webView).apply {
						setBackgroundColor(android.graphics.Color.BLACK)
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { defaultFocusHighlightEnabled = false }
					}
					videoContainer.addView(webView, FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT,
					))

					val customView = Ref.ObjectRef<android.view.View?>()
					val customViewCallback = Ref.ObjectRef<android.webkit.WebChromeClient.CustomViewCallback?>()
					webView.webChromeClient = FullscreenChromeClient(
						customView = customView,
						customViewCallback = customViewCallback,
						view = webView,
						videoContainer = videoContainer,
						fullscreenExit = fullscreenExit,
					)
					webView.webViewClient = TvWebViewClient(appViewModel, bridge, watchHistoryScript, injectionScript)

					webView.settings.apply {
						javaScriptEnabled = true
						domStorageEnabled = true
						// Lets the player start playback without a tap.
						mediaPlaybackRequiresUserGesture = false
						useWideViewPort = true
						loadWithOverviewMode = false
						setSupportZoom(false)
						builtInZoomControls = false
						displayZoomControls = false
						setSupportMultipleWindows(false)
						// No page script can open pop-up windows.
						javaScriptCanOpenWindowsAutomatically = false
						// Appends a marker to the default user agent instead of replacing it.
						userAgentString = "$userAgentString MDBPlayer/2.5.3"
					}

					CookieManager.getInstance().apply {
						setAcceptCookie(true)
						// Third-party cookies are enabled for this WebView only.
						setAcceptThirdPartyCookies(webView, true)
					}
					webView.addJavascriptInterface(bridge, "MDBTV")
					webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
						handleDownload(appViewModel, ctx, webView, scope, url, userAgent, contentDisposition, mimetype, contentLength)
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						webView.defaultFocusHighlightEnabled = false
					}
					webView.setBackgroundColor(android.graphics.Color.BLACK)
					webView.isVerticalScrollBarEnabled = false
					webView.isHorizontalScrollBarEnabled = false
					webView.overScrollMode = WebView.OVER_SCROLL_NEVER
					webView.isFocusable = true
					webView.isFocusableInTouchMode = true
					webView.requestFocus()
					webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)

					videoContainer
				},
				update = { container ->
					if (container.tag != playerUrl) {
						// The tag records the URL that was last loaded, so recompositions do not
						// reload the page; it reloads only when playerUrl changes.
						container.tag = playerUrl
						// Child 0 is the WebView, because the factory adds it as the container's
						// first view.
						val webView = container.getChildAt(0) as WebView
						webView.loadUrl(playerUrl, mapOf("Referer" to "https://videohost.example/"))
					}
				},
				onRelease = { videoContainer ->
					pageControlsShown.value = false
					webViewRef.value = null
					fullscreenExit.value?.invoke()
					val webView = videoContainer.getChildAt(0) as? WebView
					webView?.stopLoading()
					webView?.loadUrl("about:blank")
					videoContainer.removeAllViews()
					webView?.destroy()
				},
			)
		}
	}
}

// Re-lays out the player after a size or picture-in-picture change.
private fun fitPlayer(view: WebView, activity: ComponentActivity) {
	// Posted so it runs after the pending layout pass. It is skipped if the view was detached in
	// the meantime.
	view.post {
		if (!view.isAttachedToWindow) return@post
		val inPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isInPictureInPictureMode
		view.scrollTo(0, 0)
		// Kotlin interpolates the Boolean as a literal true or false in the script.
		view.evaluateJavascript("window.__mdbTvViewportChanged && window.__mdbTvViewportChanged($inPip)", null)
		if (!inPip) {
			// Leaving picture-in-picture or resizing can bring the bars back, so they are hidden
			// again in full-window mode.
			WindowCompat.getInsetsController(activity.window, activity.window.decorView).hide(WindowInsetsCompat.Type.systemBars())
		}
	}
}

/**
 * Undoes fullscreen: it removes the custom view, shows the WebView again, clears both refs and the
 * exit action, and returns focus. onCustomViewHidden is called only when notifyCallback is true.
 */
internal fun closeFullscreen(
	customView: Ref.ObjectRef<android.view.View?>,
	videoContainer: VideoContainer,
	view: WebView,
	customViewCallback: Ref.ObjectRef<android.webkit.WebChromeClient.CustomViewCallback?>,
	fullscreenExit: MutableState<(() -> Unit)?>,
	notifyCallback: Boolean,
) {
	customView.element?.let(videoContainer::removeView)
	customView.element = null
	view.isVisible = true
	// The callback is read and cleared before it is invoked, so a repeated call finds a null ref
	// and notifies nothing twice.
	val callback = customViewCallback.element
	customViewCallback.element = null
	fullscreenExit.value = null
	view.requestFocus()
	if (notifyCallback) callback?.onCustomViewHidden()
}

private fun handleDownload(
	model: AppViewModel,
	context: Context,
	view: WebView,
	scope: CoroutineScope,
	url: String,
	userAgent: String?,
	contentDisposition: String?,
	mimetype: String?,
	contentLength: Long,
) {
	val downloadUrl = url.toUri()
	// Only http(s) links that pass the same block rules as page requests may be downloaded. With
	// no server variables loaded, any http(s) link passes.
	if (downloadUrl.scheme !in listOf("http", "https") ||
		getBlockType(downloadUrl, model.serverVariables.value, model.userDto.value?.isPremium == true) != null) {
		Toast.makeText(context, "Эта ссылка недоступна для загрузки", Toast.LENGTH_LONG).show()
		return
	}

	val title = view.title.orEmpty()
	// Sends the browser's user agent, the cookies for the file URL and the page URL as referrer.
	val headers = buildMap {
		userAgent?.let { put("User-Agent", it) }
		CookieManager.getInstance().getCookie(url)?.let { put("Cookie", it) }
		view.url?.let { put("Referer", it) }
	}
	// Values are captured before launching, so the download uses the rules from the moment of the
	// tap. The scope is the screen's, so leaving the screen cancels the coroutine.
	val capturedVars = model.serverVariables.value
	val isPremium = model.userDto.value?.isPremium == true
	scope.launch {
		downloadVideo(context, url, title, contentDisposition, mimetype, headers, capturedVars, isPremium)
	}
}
