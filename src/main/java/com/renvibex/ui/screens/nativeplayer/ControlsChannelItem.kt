/*
 * Renders one slot of a lazy list of playlist items as a channel card, but only when the item at
 * that index is a TV channel entry; any other item type emits nothing. A click hands the slot's
 * index to the view model's setNewCursor. The card whose index equals viewModel.cursor gets a
 * border and the currentChannelFocusRequester, so the caller can move focus to the playing
 * channel. Every card sends upward focus to closeChannelsFocusRequester. The current channelsShown
 * value goes to each card.
 */
package com.renvibex.ui.screens.nativeplayer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.ui.screens.tvchannels.TvChannelCard

class ControlsChannelItem(
    private val items: List<PlayerPlaylistItem>,
    private val viewModel: NativePlayerViewModel,
    private val currentChannelFocusRequester: FocusRequester,
    private val closeChannelsFocusRequester: FocusRequester,
    private val channelsShown: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws if the list passed to the lazy list has more slots than items holds,
        // so both must be built from the same list.
        val item = items[index]
        (item as? PlayerPlaylistItem.PlayerPlaylistTvChannelItem)
            ?.let {

                val channel = it.channel
                // Keying on index means a slot reused for another position builds a new lambda,
                // rather than selecting the channel it showed before.
                val onClick = remember(viewModel, index) {
                    channelSelectAction(viewModel, index)
                }
                val onLongClick = remember { noopAction }
                val focusProperties = remember {
                    closeChannelsFocusAction(closeChannelsFocusRequester)
                }

                val onMenuButtonClick = remember { noopChannelAction }

                // Only the slot matching the cursor takes this branch. For example, with cursor 3,
                // index 3 gets the 2dp primary rounded border and the requester, while index 4
                // gets a bare Modifier.
                val modifierFocus =
                    if (index == viewModel.cursor) {
                        Modifier
                            .border(
                                BorderStroke(
                                    width = 2.dp,
                                    color = MaterialTheme.colorScheme.primary,
                                ),
                                RoundedCornerShape(8.dp),
                            )
                            .focusRequester(currentChannelFocusRequester)
                    } else {
                        Modifier
                    }

                // Reading channelsShown.value here subscribes this composition to that state, so
                // each card recomposes when the strip is shown or hidden. focusProperties is
                // chained after the border and requester, so it applies to the focused card as
                // well.
                TvChannelCard(
                    index,
                    channel,
                    onClick,
                    null,
                    onLongClick,
                    null,
                    onMenuButtonClick,
                    modifierFocus
                        .focusProperties(focusProperties),
                    channelsShown.value,
                    true,
                )
            }
    }

}

// Selecting a channel in the strip switches the player to it.
private fun channelSelectAction(viewModel: NativePlayerViewModel, index: Int): () -> Unit = {
    viewModel.setNewCursor(index)
}

/**
 * A shared top-level lambda, so each composition passes the same instance and remember simply
 * holds that reference.
 */
private val noopAction: () -> Unit = {}

// Moving up from a channel leaves the strip for the scrim that closes it.
private fun closeChannelsFocusAction(closeChannelsFocusRequester: FocusRequester): FocusProperties.() -> Unit = {
    up = closeChannelsFocusRequester
}

/**
 * Takes the Boolean the card supplies and ignores it.
 */
private val noopChannelAction: (Boolean) -> Unit = {}
