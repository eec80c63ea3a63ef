/*
 * Renders one TV channel cell in a lazy grid. It casts the item at the given index to a TvChannel,
 * decides whether that channel is pinned, and gives TvChannelCard three remembered callbacks: one
 * to play the channel, one to toggle its pin and one to report focus. The pinned flag relies on
 * the combined list putting the first list of itemsState ahead of the second, so an index below
 * the first list's size means the channel is pinned.
 */
package com.renvibex.ui.screens.tvchannels

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.TvChannel

class ChannelCardItem(
    private val items: List<*>,
    private val context: Context,
    private val preferences: Preferences,
    private val viewModel: TvChannelsViewModel,
    private val onPlay: (List<PlayerPlaylistItem>, Int) -> Unit,
    private val firstItemFocusRequester: FocusRequester,
    private val updateFocusIndex: (Int, Boolean) -> Unit,
    private val firstItemIndex: Int,
    private val itemsState: State<Pair<List<TvChannel>, List<TvChannel>>>,
    private val appViewModel: AppViewModel
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val channel = items[index] as TvChannel
        // Pinned channels come first in the combined list
        val pinStatus = index < itemsState.value.first.size
        // The action is rebuilt only when one of these keys changes. itemsState does not need to
        // be a key, because the action reads its value when the card is clicked.
        val onPlay = remember(channel, context, preferences, viewModel, onPlay) {
            ChannelPlayAction(
                channel = channel,
                context = context,
                preferences = preferences,
                viewModel = viewModel,
                onPlay = onPlay,
                itemsState = itemsState,
                appViewModel = appViewModel
            )
        }
        // pinStatus is a key, so a rebuilt action always requests the opposite of the state this
        // card shows.
        val pinToggleAction = remember(viewModel, channel, pinStatus) {
            PinToggleAction(
                viewModel = viewModel,
                channel = channel,
                pinStatus = pinStatus
            )
        }
        val focusCallback = remember(updateFocusIndex, index, firstItemIndex) {
            FocusIndexUpdater(
                updateFocusIndex = updateFocusIndex,
                index = index,
                firstItemIndex = firstItemIndex
            )
        }
        TvChannelCard(
            index = index,
            channel = channel,
            onSelected = onPlay,
            pinStatus = pinStatus,
            onPin = pinToggleAction,
            firstItemFocusRequester = firstItemFocusRequester,
            onFocusChanged = focusCallback
        )
    }
}
