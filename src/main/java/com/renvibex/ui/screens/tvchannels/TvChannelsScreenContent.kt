/*
 * Builds the TV channels screen as a lazy grid: a full-width top row, a full-width search row
 * shown only while the search text is non-empty, then one card per channel. The channel cards come
 * from the first and second lists of itemsState joined in that order. The measured width of the
 * outer Box is written to isWideModeState, and that value chooses whether the grid is compact.
 * visibleLinesCount counts the header rows so that card focus indexing can skip them.
 */
package com.renvibex.ui.screens.tvchannels

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.TvChannel
import com.renvibex.ui.components.AppGrid

/**
 * Keeps every dependency the screen needs as a field, so the call site only supplies padding by
 * calling the instance as a composable.
 */
internal class TvChannelsScreenContent(
    private val viewModel: TvChannelsViewModel,
    private val showDialogId: MutableIntState,
    private val dialogActivatorsFocusRequesters: List<FocusRequester>,
    private val isWideModeState: MutableState<Boolean>,
    private val appViewModel: AppViewModel,
    private val drawerState: DrawerState,
    private val context: Context,
    private val preferences: Preferences,
    private val onPlay: (List<PlayerPlaylistItem>, Int) -> Unit,
    private val itemsState: State<Pair<List<TvChannel>, List<TvChannel>>>,
) {
    /**
     * The dialog state and focus requesters passed to TopRow and the search row are the same ones
     * ShowDialog reads, so those rows can open dialogs that ShowDialog then displays.
     */
    @Composable
    operator fun invoke(
        paddingValues: PaddingValues,
    ) {
        // The density converts the measured pixel width to dp for the 720dp threshold. For
        // example, 1600px at density 2.0 is 800dp, which gives wide mode, while 1200px is 600dp
        // and keeps the grid compact.
        val density = LocalDensity.current
        val modifier = Modifier
        // Writing the width inside onGloballyPositioned means the layout mode follows the real
        // measured size, not the screen size.
        Box(
            modifier = modifier.onGloballyPositioned { coordinates ->
                // Wide mode once the measured width reaches 720dp
                isWideModeState.value = with(density) { coordinates.size.width.toDp() } >= 720.dp
            },
            propagateMinConstraints = false,
            content = {
                val visibleLinesCount = if (viewModel.search.value.length > 0) 2 else 1
                AppGrid(
                    compact = !isWideModeState.value,
                    contentPadding = paddingValues,
                    firstItemIndex = visibleLinesCount,
                    content = { firstItemFocusRequester, updateFocusIndex ->
                        item(
                            key = Int.MAX_VALUE,
                            span = { GridItemSpan(maxLineSpan) },
                            content = {
                                TopRow(
                                    appViewModel,
                                    viewModel,
                                    drawerState,
                                    showDialogId,
                                    dialogActivatorsFocusRequesters
                                )
                            },
                        )
                        if (viewModel.search.value.length > 0) {
                            // Header keys sit at the top of the Int range, while channel cards are
                            // keyed by their list index starting at 0, so the headers do not share
                            // keys with the cards.
                            item(
                                key = Int.MAX_VALUE - 1,
                                span = { GridItemSpan(maxLineSpan) },
                                content = { with(ChannelSearchItem(viewModel, dialogActivatorsFocusRequesters)) { invoke() } },
                            )
                        }
                        val groupedTvChannels = (itemsState.value.first + itemsState.value.second)
                        itemsIndexed(
                            items = groupedTvChannels,
                            key = { index, _ -> index },
                            itemContent = { index, channel ->
                                with(ChannelCardItem(
                                    groupedTvChannels,
                                    context,
                                    preferences,
                                    viewModel,
                                    onPlay,
                                    firstItemFocusRequester,
                                    updateFocusIndex,
                                    visibleLinesCount,
                                    itemsState,
                                    appViewModel
                                )) { invoke(index) }
                            },
                        )
                    },
                )
            },
        )
        // Called after the Box, so any dialog is drawn outside the grid rather than as one of its
        // items.
        ShowDialog(viewModel, showDialogId, dialogActivatorsFocusRequesters)
    }
}
