/*
 * Robolectric tests of the web player and Player2 reached from details, and of a torrent file
 * played through the service's piece data. A shadow of ServiceWorkerController stands in for the
 * missing WebView provider and keeps the client the app sets, so the tests can call its
 * interceptor. The web player test takes the shadowed WebView's loaded URL, headers, scripts,
 * JavaScript bridge, chrome client and download listener and plays the page's part by calling them
 * directly. Effects run on a StandardTestDispatcher, so the tests advance the main clock to let
 * the coroutines run.
 */
package com.renvibex.ui

import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.renvibex.AppUiTest
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.TestEnv
import com.renvibex.TorrentService
import com.renvibex.Utils
import com.renvibex.downloads.VideoDownloads
import com.renvibex.ui.screens.player.TvControlsBridge
import com.renvibex.ui.screens.player2.Player2ViewModel
import com.renvibex.ui.screens.player2.playerFormat.WebViewFormat
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation

/** ServiceWorkerController reaches the WebView provider, which Robolectric lacks: this keeps the app's client. */
@Implements(ServiceWorkerController::class)
class ShadowServiceWorkerController {
    /**
     * getInstance is replaced, so the app receives this controller and the test can read the
     * client it registers.
     */
    companion object {
        var client: ServiceWorkerClient? = null
        @JvmStatic @Implementation fun getInstance(): ServiceWorkerController = object : ServiceWorkerController() {
            override fun getServiceWorkerWebSettings() = throw UnsupportedOperationException()
            // The static field keeps the last client the app set.
            override fun setServiceWorkerClient(value: ServiceWorkerClient?) { client = value }
        }
    }
}

/**
 * The web player (u/{m}) and Player2 (y), reached from details. The effects run on a standard test
 * dispatcher, so a coroutine of a screen's scope comes back to the main thread as on a device.
 */
@Config(shadows = [ShadowServiceWorkerController::class])
class PlayersTest : AppUiTest(StandardTestDispatcher()) {
    private val repository get() = app.mainRepository

    /**
     * Advances the clock by 100 ms before each check of the condition.
     */
    private fun until(done: () -> Boolean) = TestEnv.until { rule.mainClock.advanceTimeBy(100); done() }

    /** Home, once the server variables have loaded. */
    private fun start() {
        click("Отмена")
        // Players need the server variables, so the tests wait for them.
        until { ViewModelProvider(rule.activity)[AppViewModel::class.java].serverVariables.value != null }
    }


    /**
     * A minimal GET request for a subresource with no headers, to feed to the interceptors.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun theWebPlayerLoadsThePageWithItsScriptsKeepsTheHistoryAndTakesDownloads() {
        start()
        // Declares picture-in-picture support, so entering it can succeed.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        click("8.1")
        // Clicks the Видео tab until the seasons have loaded.
        until { click("Видео"); rule.onAllNodes(hasText("Сезон №1")).fetchSemanticsNodes().isNotEmpty() }
        tap("Сезон №1")
        tap("Эпизод №2")
        tap("Закадровый")
        var view: WebView? = null
        // Polls for the WebView until it has loaded a URL.
        until { view = webView(rule.activity.window.decorView); view?.let { shadowOf(it).lastLoadedUrl } != null }
        val page = shadowOf(view!!)
        assertEquals("https://videohost.example/embed/movie/41002?season=1&episode=2&autoplay=1&episodesOpen=false&sharing=false" +
            "&oneSound=%D0%97%D0%B0%D0%BA%D0%B0%D0%B4%D1%80%D0%BE%D0%B2%D1%8B%D0%B9&host=videohost.example", page.lastLoadedUrl)
        // The page is loaded with the host's Referer header.
        assertEquals(mapOf("Referer" to "https://videohost.example/"), page.lastAdditionalHttpHeaders)
        // the page has loaded: the scripts go in, the history one first
        page.webViewClient.onPageFinished(view, page.lastLoadedUrl)
        // The last script evaluated is the one for TV controls.
        assertEquals(Utils.loadAssets(app, "injection_tv_controls.js"), page.lastEvaluatedJavascript)
        // listed addresses are answered empty, also those of Service Workers
        assertEquals(0, page.webViewClient.shouldInterceptRequest(view, request("https://ads.blocked.example/v.js"))!!.data.available())
        assertEquals(0, ShadowServiceWorkerController.client!!.shouldInterceptRequest(request("https://ads.service.example/banner"))!!.data.available())
        // An address off the list gives null, so the WebView loads it itself.
        assertNull(page.webViewClient.shouldInterceptRequest(view, request("https://stream.service.example/hls/1002-1-2/master.m3u8")))
        // the page's scripts call the bridge
        val bridge = page.getJavascriptInterface("MDBTV") as TvControlsBridge
        // Recording episode 2 of season 1 must store a watched part for movie 1002.
        bridge.recordEpisode("1", "2")
        until { runBlocking { repository.mainDb.movieDao.getWatchedPart("1002", "1", "2") } != null }
        bridge.enterPip()
        until { rule.activity.isInPictureInPictureMode }
        // the page's own fullscreen view stands in for the page until Back
        var hidden = false
        // The callback sets hidden when the custom view is closed.
        page.webChromeClient.onShowCustomView(View(app), WebChromeClient.CustomViewCallback { hidden = true })
        assertEquals(View.GONE, view!!.visibility)
        rule.mainClock.advanceTimeBy(100)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // Back closes the custom view and shows the WebView again.
        assertTrue(hidden && view!!.visibility == View.VISIBLE)
        val file = "https://main.service.example/files/1002-1-2.mp4"
        // The name comes from Content-Disposition, so the download must be stored as ep2.mp4.
        page.downloadListener.onDownloadStart(file, "UA", "attachment; filename=\"ep2.mp4\"", "video/mp4", 0)
        until { VideoDownloads.get(app).items.value.any { it.url == file && it.name == "ep2.mp4" } }
    }

    @Test
    fun aWebVoiceOfThePlaylistPlaysInPlayer2sWebViewWhoseDoubleTapMovesTheVideoOnAndHdEpisodesOfferNoPlaylistButton() {
        start()
        click("8.1")
        until { click("Видео"); rule.onAllNodes(hasText("Сезон №1")).fetchSemanticsNodes().isNotEmpty() }
        tap("Дубляж") // the HD voices follow the web player's seasons
        // The second Сезон №1 belongs to the HD voices.
        tap("Сезон №1", 1)
        waitFor("Эпизод №3")
        assertTrue(rule.onAllNodes(hasContentDescription("Добавить в плейлист")).fetchSemanticsNodes().isEmpty()) // not on the HD episodes
        tap("Сезон №1")
        tap("Эпизод №1")
        tap("Добавить в плейлист", 2) // Дубляж, after the voiceless item and Оригинал
        waitFor("Удалить из плейлиста")
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // Waits before clicking, because Home takes no clicks while it comes back.
        rule.mainClock.advanceTimeBy(2000) // Home takes no clicks while it comes back
        click("Меню")
        click("Плейлист")
        // Plays the only playlist entry.
        click("▶")
        var view: WebView? = null
        until { view = webView(rule.activity.window.decorView); view?.let { shadowOf(it).lastLoadedUrl } != null }
        // Exactly one Player2ViewModel must be alive, with the web format chosen.
        assertTrue(screenModels().values.filterIsInstance<Player2ViewModel>().single().mediaKindAndPlayerFormat.value.second is WebViewFormat)
        rule.mainClock.advanceTimeBy(1000)
        // A double tap at three quarters of the width, on the centre line, falls on the right
        // side, which moves the video forward.
        rule.onAllNodes(isRoot())[0].performTouchInput { doubleClick(Offset(width * 0.75f, centerY)) }
        rule.mainClock.advanceTimeBy(500)
        // the page's poll was never answered, so this is the last script and the controls stay hidden
        assertEquals("(function (v) { if (v) v.currentTime += 10; })(document.querySelector('video'))", shadowOf(view!!).lastEvaluatedJavascript)
    }

    /** Hands the torrent service its start intent, which Robolectric only records. */
    private fun startTorrentService() {
        // Takes the recorded starts in turn until the one for TorrentService; first throws if none
        // is found.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == TorrentService::class.java.name }
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // The same reflective route into the bound services as in MediaScreensTest.
        val bound = ShadowInstrumentation::class.java.getDeclaredField("realBoundServices").apply { isAccessible = true }
            .get(Shadow.extract(InstrumentationRegistry.getInstrumentation()))
        ((bound.field("records") as Map<*, *>).values.map { it!!.field("service") }.single { it is TorrentService } as TorrentService)
            .onStartCommand(intent, 0, 1)
    }

    @Test
    fun aTorrentFilePlaysThroughTheTorrentDataSourceWithTheStandInsBytes() {
        // Turns the torrent client on and uses the app's own player, so playback reads from the
        // torrent.
        Preferences(app).apply { torrentMainSwitchEnabled = true; torrentExternalPlayer = false }
        start()
        click("7.4") // Северный рейс
        until { click("Торрент"); rule.onAllNodes(hasText("WEB-DL", true)).fetchSemanticsNodes().isNotEmpty() }
        click("WEB-DL")
        // The service has to be started by hand before playing the file.
        startTorrentService()
        click("sample.mp4")
        val hash = "ccb9d4a26d179f451a5c3ac57602a1a9ecf0d48f"
        // Waits for a cached piece under this torrent's hash.
        until { repository.torrentServiceHandle.piecesFlow.replayCache.any { it.first == hash } }
        // Takes the latest emission: its piece index and its bytes.
        val (_, piece, bytes) = repository.torrentServiceHandle.piecesFlow.replayCache.last()
        val file = File("stubs/torrents/renvibex-sample/sample.mp4").readBytes()
        // Pieces are taken as 16384 bytes long, so for example piece 3 starts at byte 49152 of the
        // stub file.
        assertArrayEquals(file.copyOfRange(piece * 16384, piece * 16384 + bytes.size), bytes)
    }
}
