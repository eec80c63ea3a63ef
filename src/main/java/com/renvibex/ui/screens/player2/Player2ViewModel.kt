/*
 * Drives a playlist player screen: a cursor into the fixed item list picks the current item, and
 * each move publishes a new media kind and player format pair plus previous/next availability as
 * state flows. Work tied to one item runs in currentItemScope, which is cancelled and recreated on
 * every move and when the view model is cleared. The controls hide themselves five seconds after
 * being shown unless a lock bit in controlsLockMask keeps them up.
 */
package com.renvibex.ui.screens.player2

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.player2.mediaKind.MediaKind
import com.renvibex.ui.screens.player2.mediaKind.MovieMediaKind
import com.renvibex.ui.screens.player2.mediaKind.TvChannelMediaKind
import com.renvibex.ui.screens.player2.playerFormat.ExoFormat
import com.renvibex.ui.screens.player2.playerFormat.PlayerFormat
import com.renvibex.ui.screens.player2.playerFormat.WebViewFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class Player2ViewModel(
    private val applicationContext: Context,
    private val mainRepository: MainRepository,
    private val items: List<PlayerPlaylistItem>,
    startCursor: Int
) : ViewModel() {
    /**
     * Lock bits are distinct powers of two, so several can be held at once in controlsLockMask;
     * holding both gives a mask of 3.
     */
    companion object {
        const val CONTROLS_LOCK_SCROLLING_TV_PROGRAM = 1 shl 1
        const val CONTROLS_LOCK_CHANGING_CURRENT_TIME = 1 shl 0
    }

    private var controlsLockMask = 0

    /**
     * Must be declared before the flows below, because building the first media kind reads it
     * during construction; it is replaced rather than reused after cancellation because a
     * cancelled scope cannot run new work.
     */
    private var currentItemScope = CoroutineScope(Dispatchers.Main)

    /**
     * startCursor must be a valid index into items, otherwise construction throws.
     */
    private val _mediaKindAndPlayerFormat = MutableStateFlow<Pair<MediaKind, PlayerFormat>>(getMediaKind(items[startCursor]) to getPlayerFormat(items[startCursor]))
    val mediaKindAndPlayerFormat = _mediaKindAndPlayerFormat.asStateFlow()

    /**
     * Pair of (has previous, has next); getOrNull turns out-of-range neighbours into false, so
     * cursor 0 in a three-item list gives false to true.
     */
    private val _hasPreviousAndNext = MutableStateFlow((items.getOrNull(startCursor - 1) != null) to (items.getOrNull(startCursor + 1) != null))
    val hasPreviousAndNext = _hasPreviousAndNext.asStateFlow()

    private var cursor = startCursor

    private val _isControlsShown = MutableStateFlow(false)
    val isControlsShown = _isControlsShown.asStateFlow()

    /**
     * Does nothing at the first item; the check relies on hasPreviousAndNext matching cursor,
     * which updateCursor keeps true.
     */
    fun playPrevious() {
        if (!hasPreviousAndNext.value.first) {
            return
        }

        cursor--
        updateCursor()
    }

    fun playNext() {
        if (!hasPreviousAndNext.value.second) {
            return
        }

        cursor++
        updateCursor()
    }

    /**
     * Cancels the old item's scope before building the new media kind, so the new item gets a live
     * scope and the old item's jobs stop.
     */
    private fun updateCursor() {
        currentItemScope.cancel()
        currentItemScope = CoroutineScope(Dispatchers.Main)

        _mediaKindAndPlayerFormat.value = getMediaKind(items[cursor]) to getPlayerFormat(items[cursor])
        _hasPreviousAndNext.value = (items.getOrNull(cursor - 1) != null) to (items.getOrNull(cursor + 1) != null)
    }

    private var controlsShownTime = 0L
    fun showControls() {
        // Each call stamps the time and starts its own five-second timer, and a timer hides the
        // controls only if no later call moved the stamp; shown at 0 and again at 3000, the first
        // timer sees 3000 at 5000 and keeps them, and the second hides them at 8000.
        controlsShownTime = System.currentTimeMillis()

        _isControlsShown.value = true
        viewModelScope.launch {
            delay(5000L)
            // hide only if the controls were not shown again in the meantime
            if (controlsShownTime <= System.currentTimeMillis() - 5000L) {
                _isControlsShown.value = false
            }
        }
    }

    /**
     * Also drops every lock, so a later release of any lock bit finds the mask already empty and
     * shows the controls again.
     */
    fun hideControls() {
        controlsShownTime = 0L
        controlsLockMask = 0
        _isControlsShown.value = false
    }

    fun toggleControlsHiding(bit: Int, value: Boolean) {
        if (value) {
            controlsLockMask = controlsLockMask or bit
            // Long.MAX_VALUE makes every pending timer's check fail, so the controls stay up while
            // any lock is held.
            controlsShownTime = Long.MAX_VALUE
            _isControlsShown.value = true
        } else {
            controlsLockMask = controlsLockMask and bit.inv()
            // The usual five-second countdown restarts only when the last lock is released.
            if (controlsLockMask == 0) {
                showControls()
            }
        }
    }

    /**
     * The when has no else branch, so it must cover every PlayerPlaylistItem subtype; the URL flow
     * lives in viewModelScope while movie work gets currentItemScope.
     */
    private fun getMediaKind(playerPlaylistItem: PlayerPlaylistItem): MediaKind =
        with(playerPlaylistItem.flowUrl(viewModelScope, mainRepository)) {
            when(playerPlaylistItem) {
                is PlayerPlaylistItem.PlayerPlaylistMovieItem -> MovieMediaKind(currentItemScope, mainRepository,this, playerPlaylistItem.movieInfo, playerPlaylistItem.movie)
                is PlayerPlaylistItem.PlayerPlaylistTvChannelItem -> TvChannelMediaKind(applicationContext, this, playerPlaylistItem.channelCategoryId, playerPlaylistItem.channel)
            }
        }

    private fun getPlayerFormat(playerPlaylistItem: PlayerPlaylistItem): PlayerFormat {
        // isWebView alone picks the renderer, and a new format object is made on each item change.
        return if (playerPlaylistItem.isWebView) {
            WebViewFormat()
        } else {
            ExoFormat()
        }
    }

    /**
     * currentItemScope is not tied to viewModelScope, so it has to be cancelled here by hand.
     */
    override fun onCleared() {
        currentItemScope.cancel()
        super.onCleared()
    }
}
