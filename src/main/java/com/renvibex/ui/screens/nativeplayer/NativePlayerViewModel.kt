/*
 * Drives a live TV player screen over a fixed playlist, exposing the current channel, pause point,
 * time offset and control visibility as Compose state for the UI to observe. Moving the cursor
 * resets playback to live, updates the previous/next flags and starts a background load of the
 * fuller channel record, which is applied only if the cursor has not moved again by then. A loop
 * started in init reloads that record every 20 seconds, or every 2 seconds after a failed load.
 * Playback position is held as an offset in seconds from now, which formatUrl turns into a start
 * timestamp inside the stream URL along with server and token values.
 */
package com.renvibex.ui.screens.nativeplayer

import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.TvChannel
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

class NativePlayerViewModel(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val channels: List<PlayerPlaylistItem>,
    startCursor: Int
) : ViewModel() {
    /**
     * Index into channels; it must stay within bounds because channels[cursor] is read directly.
     */
    private var cursorState: MutableIntState = mutableIntStateOf(startCursor)
    var cursor: Int
        get() = cursorState.intValue
        set(value) {
            cursorState.intValue = value
        }

    /**
     * Null whenever the item at the cursor is not a TV channel item.
     */
    private var channelState: MutableState<TvChannel?> =
        mutableStateOf((channels[cursor] as? PlayerPlaylistItem.PlayerPlaylistTvChannelItem)?.channel)
    var channel: TvChannel?
        get() = channelState.value
        set(value) {
            channelState.value = value
        }

    /**
     * Wall-clock milliseconds at which playback was paused; null while playing.
     */
    private var pausedAtState: MutableState<Long?> = mutableStateOf(null)
    var pausedAt: Long?
        get() = pausedAtState.value
        set(value) {
            pausedAtState.value = value
        }

    /**
     * Zero means live; rewind and setOffsetToTime clamp it to zero or below.
     */
    private var offsetSecondsState: MutableIntState = mutableIntStateOf(0)
    var offsetSeconds: Int
        get() = offsetSecondsState.intValue
        set(value) {
            offsetSecondsState.intValue = value
        }

    private var controlsShownState: MutableState<Boolean> = mutableStateOf(false)
    var isControlsShown: Boolean
        get() = controlsShownState.value
        set(value) {
            controlsShownState.value = value
        }
    /**
     * Hiding logic in showControls compares against this; hideControls stores 0 and
     * lockControlsHiding stores Long.MAX_VALUE.
     */
    private var controlsShownTime: Long = 0L

    /**
     * Time of the last backward or forward rewind, so the UI can briefly show the matching icon.
     */
    var showRewindIconBack = mutableLongStateOf(0L)
    var showRewindIconForward = mutableLongStateOf(0L)

    private var showPreviousState: MutableState<Boolean> = mutableStateOf(cursor > 0)
    var showPrevious: Boolean
        get() = showPreviousState.value
        set(value) {
            showPreviousState.value = value
        }

    private var showNextState: MutableState<Boolean> = mutableStateOf(cursor < channels.lastIndex)
    var showNext: Boolean
        get() = showNextState.value
        set(value) {
            showNextState.value = value
        }

    fun setNewCursor(newCursor: Int) {
        cursor = newCursor
        updateCursor()
    }

    private fun updateCursor() {
        channel = (channels[cursor] as? PlayerPlaylistItem.PlayerPlaylistTvChannelItem)?.channel
        showPrevious = cursor > 0
        showNext = cursor < channels.lastIndex
        // A new channel starts live and unpaused.
        playOrOnline()

        // Captured so the async result can be checked against the cursor as it stands when loading
        // ends.
        val fetchedCursor = cursor
        viewModelScope.launch(Dispatchers.IO) {
            showFullTvChannel(fetchedCursor)
        }
    }

    /**
     * Loads the fuller record of the channel at [fetchedCursor]; it replaces the shown channel
     * only if the cursor has not moved on meanwhile. Null when loading fails.
     */
    private suspend fun showFullTvChannel(fetchedCursor: Int): TvChannel? =
        getFullTvChannel(channels[fetchedCursor])?.also {
            // The cursor comparison and the state write happen on Main, where the other methods
            // change these values.
            withContext(Dispatchers.Main) {
                if (cursor == fetchedCursor) {
                    channel = it
                }
            }
        }

    /**
     * Non-channel items yield null, which makes the refresh loop retry after 2 seconds.
     */
    private suspend fun getFullTvChannel(channel: PlayerPlaylistItem): TvChannel? {
        if (channel is PlayerPlaylistItem.PlayerPlaylistTvChannelItem) {
            return mainRepository.getFullTvChannel(
                channel.channelCategoryId,
                channel.channel.id
            )
        }
        return null
    }

    init {
        // Keeps the current channel's details fresh; retries sooner when loading fails.
        viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                // The cursor is re-read on each pass, so the loop follows whichever channel is
                // current.
                showFullTvChannel(cursor)?.let {
                    delay(20_000)
                } ?: run {
                    delay(2_000)
                }
            }
        }
    }

    fun playPause() {
        // Resuming subtracts the paused time: paused at 100000 ms and resumed at 130000 ms lowers
        // the offset by 30, continuing from the pause point; channels that cannot rewind keep
        // their offset.
        pausedAt = if (pausedAt == null) {
            System.currentTimeMillis()
        } else {
            channel?.let {
                if (it.canRewind) {
                    offsetSeconds -= ((System.currentTimeMillis() - pausedAt!!) / 1000).toInt()
                }
            }
            null
        }
        showControls()
    }

    fun showControls() {
        controlsShownTime = System.currentTimeMillis()
        isControlsShown = true
        viewModelScope.launch {
            delay(5000)
            // Each newer showControls call moves controlsShownTime forward, so older timers fail
            // this check; after lockControlsHiding it never passes.
            if (controlsShownTime <= System.currentTimeMillis() - 5000) {
                isControlsShown = false
            }
        }
    }

    fun hideControls() {
        controlsShownTime = 0
        isControlsShown = false
    }

    fun lockControlsHiding() {
        controlsShownTime = Long.MAX_VALUE
        isControlsShown = true
    }

    fun unlockControlsHiding() {
        showControls()
    }

    fun playPrevious() {
        // Controls are hidden before switching, and updateCursor then resets the offset and pause
        // state.
        hideControls()
        cursor--
        updateCursor()
    }

    fun playNext() {
        hideControls()
        cursor++
        updateCursor()
    }

    fun setOffsetToTime(time: Long) {
        channel?.let { channel ->
            if (channel.canRewind) {
                val currentTime = System.currentTimeMillis()
                // A time 60 seconds in the past gives -60; a future time clamps to 0, which is
                // live.
                offsetSeconds = min(0, ((time - currentTime) / 1000).toInt())
                if (pausedAt != null) {
                    // While paused, the pause point restarts at the seek time so a later resume
                    // counts only the pause after the seek.
                    pausedAt = currentTime
                }
            }
        }
    }

    fun playOrOnline() {
        offsetSeconds = 0
        pausedAt = null
    }

    fun rewind(seconds: Int) {
        channel?.let { channel ->
            if (channel.canRewind) {
                if (seconds < 0) {
                    showRewindIconBack.longValue = System.currentTimeMillis()
                } else {
                    showRewindIconForward.longValue = System.currentTimeMillis()
                }
                // With the offset at -10, rewind(30) gives min(0, 20) = 0, so forward skips stop
                // at live.
                offsetSeconds = min(0, offsetSeconds + seconds)
            }
        }
    }

    fun formatUrl(preferences: Preferences, channelUrl: String?): Uri? {
        if (channelUrl == null) return null

        // With now at 1000 seconds and an offset of -60, the start value is 940.
        val timestamp = (System.currentTimeMillis() / 1000L) + offsetSeconds
        var newChannelUrl = channelUrl

        // The utc parameter is only added when behind live; a {start} already in the URL still
        // gets the current time.
        if (offsetSeconds < 0) {
            newChannelUrl += if (newChannelUrl.contains('?')) '&' else '?'
            newChannelUrl += "utc={start}"
        }

        val server = appViewModel.serverVariables.value?.getPreferredTvServer(preferences)

        // A missing server domain or token is replaced by an empty string.
        return Uri.parse(
            newChannelUrl
                .replace("{start}", timestamp.toString())
                .replace("{server}", server?.domain ?: "")
                .replace("{tv_token}", appViewModel.userDto.value?.tvToken ?: "")
        )
    }
}
