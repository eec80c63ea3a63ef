/*
 * Runs a player screen backed by a web view: at creation it either starts a 15-second ad countdown
 * or loads the movie URL, routed through a proxy when one is configured, and then keeps polling
 * the web client for player state. The PlayerWebViewClient is built lazily on first request, and
 * its data and menu flows feed the Compose state that the UI reads. When the title, season or
 * episode changes, the title is marked as watched on the IO dispatcher. Control visibility is
 * time-based, and polling reaches the client only after getPlayerWebViewClient has been called.
 */
package com.renvibex.ui.screens.player

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvibex.AppViewModel
import com.renvibex.repository.MainRepository

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerViewModel(
    private val mainRepository: MainRepository,
    private val appViewModel: AppViewModel,
    private val movieUrl: String?,
    onAdPlayedCallback: () -> Unit
) : ViewModel() {
    var urlToLoad: String? by mutableStateOf(null)
        private set

    var data: PlayerData? by mutableStateOf(null)
        private set

    // данные для отображения контролов, null когда контролы скрыты
    var activeControlsData: PlayerData? by mutableStateOf(null)
        private set

    var menuData: List<PlayerMenuItem>? by mutableStateOf(null)
        private set

    /**
     * Timestamp of the last showControls call; 0 makes isControlsShown false unless the slider is
     * pressed.
     */
    private var controlsShownTime = 0L
    var isSliderPressed by mutableStateOf(false)

    /**
     * Seconds left in the ad countdown; it stays 0 for a movie, so the countdown loop is skipped.
     */
    var adTimeout by mutableIntStateOf(0)
        private set

    init {
        val serverVariables = appViewModel.serverVariables.value
        if (movieUrl == null) {
            adTimeout = 15
            urlToLoad = serverVariables?.adUrl
        } else {
            setUrlToLoadWithProxy(movieUrl)
        }

        viewModelScope.launch {
            var counter = 0
            // For an ad this ticks 15 down to 0, one step per second, and then fires the callback.
            while (adTimeout != 0) {
                delay(1000)
                adTimeout--
            }
            if (movieUrl == null) {
                onAdPlayedCallback()
            } else {
                // Polls every 100 ms: it requests data on every tick while controls are shown, and
                // otherwise only when counter is 0, once every 11 ticks (about 1.1 s), clearing
                // the controls data.
                while (true) {
                    delay(100)
                    val isShown = isControlsShown()
                    if (isShown || counter == 0) {
                        // webViewClient is null until getPlayerWebViewClient runs, so ticks before
                        // that do nothing.
                        webViewClient?.requestData(viewModelScope)
                    }
                    if (!isShown) {
                        activeControlsData = null
                    }
                    counter++
                    if (counter >= 11) {
                        counter = 0
                    }
                }
            }
        }
    }

    private var webViewClient: PlayerWebViewClient? = null

    fun getPlayerWebViewClient(applicationContext: Context): PlayerWebViewClient {
        // Returning the cached client keeps the two collectors below from being launched twice.
        webViewClient?.let { return it }

        val client = PlayerWebViewClient(
            applicationContext,
            appViewModel.serverVariables,
            movieUrl != null,
            isPremium = {
                val userDto = appViewModel.userDto.value
                userDto?.isPremium == true
            }
        )
        viewModelScope.launch {
            client.data.collect { newData ->
                if (newData.collapseId != data?.collapseId || newData.season != data?.season || newData.episode != data?.episode) {
                    // новые данные
                    val collapseId = newData.collapseId
                    // Marks the title as watched only for a non-null collapseId; season and
                    // episode are passed as a pair only when both are present.
                    if (collapseId != null) {
                        val seasonEpisode = if (newData.season != null && newData.episode != null) {
                            Pair(newData.season, newData.episode)
                        } else {
                            null
                        }
                        viewModelScope.launch(Dispatchers.IO) {
                            mainRepository.markAsWatchedByCollapseId(
                                collapseId,
                                seasonEpisode
                            )
                        }
                    }
                }
                data = newData
                // Visible controls follow live data; hidden controls keep activeControlsData null.
                if (isControlsShown()) {
                    activeControlsData = newData
                }
            }
        }
        viewModelScope.launch {
            client.menuData.collect {
                hideControls()
                // A null menu from the client leaves menuData null; otherwise the local
                // aspect-ratio item is placed first.
                menuData = it?.let { items -> getDynamicMenu() + items }
            }
        }
        webViewClient = client
        return client
    }

    /**
     * Hold the time of the last rewind in each direction; 0 means none yet.
     */
    var showRewindIconBack = mutableLongStateOf(0L)
    var showRewindIconForward = mutableLongStateOf(0L)

    /**
     * Index into ratios; the default 1 selects 16:9.
     */
    var currentRatio by mutableIntStateOf(1)

    val ratios = listOf(
        Pair(4, 3) to "4:3",
        Pair(16, 9) to "16:9",
        Pair(37, 20) to "37:20 (flat)",
        Pair(239, 100) to "12:5 (scope)",
    )

    private fun getDynamicMenu(): List<PlayerMenuItem> {
        val ratioItem = PlayerMenuItem(
            "Соотношение сторон",
            ratios[currentRatio].second,
            ratios.mapIndexed { index, it ->
                PlayerMenuItem.PlayerMenuItemValue(index - 100, it.second, index == currentRatio)
            },
        )

        return listOf(ratioItem)
    }

    fun playPause() {
        webViewClient?.playPause()
    }

    fun showMenu() {
        webViewClient?.showMenu(viewModelScope)
    }

    fun rewind(seconds: Float) {
        // покажем что перемотали
        if (seconds < 0) {
            // назад
            showRewindIconBack.longValue = System.currentTimeMillis()
        } else {
            // вперёд
            showRewindIconForward.longValue = System.currentTimeMillis()
        }
        webViewClient?.rewind(seconds)
    }

    fun playPrevious() {
        hideControls()
        webViewClient?.playPrevious()
    }

    fun playNext() {
        hideControls()
        webViewClient?.playNext()
    }

    fun setPlayerTime(seconds: Float) {
        webViewClient?.setCurrentTime(seconds)
        showControls()
    }

    fun showControls() {
        controlsShownTime = System.currentTimeMillis()
        activeControlsData = data
    }

    fun hideControls() {
        controlsShownTime = 0L
        activeControlsData = null
    }

    fun isControlsShown(): Boolean {
        // After showControls at time t, this stays true until t + 4999 ms, or for as long as the
        // slider is held.
        return System.currentTimeMillis() - controlsShownTime < 5000 || isSliderPressed
    }

    fun clickMenuItem(id: Int) {
        menuData = null
        // A negative id maps back to a ratio index; for example, -98 + 100 = 2 selects 37:20.
        if (id < 0) {
            // наш локальный пункт
            currentRatio = id + 100
        } else {
            webViewClient?.clickMenuItem(id)
        }
    }

    fun hideMenu() {
        menuData = null
    }

    private fun setUrlToLoadWithProxy(url: String?) {
        val serverVariables = appViewModel.serverVariables.value
        val proxyUrl = serverVariables?.playerUrl
        if (proxyUrl == null) {
            urlToLoad = url
            return
        }
        // Only URLs starting with "http" are proxied: the whole URL is UTF-8 URL-encoded and
        // appended to proxyUrl, and any other URL is loaded as is.
        urlToLoad = if (url?.startsWith("http") == true) {
            proxyUrl + URLEncoder.encode(url, "UTF-8")
        } else {
            url
        }
    }
}
