/*
 * Shows a lazy vertical grid with adaptive 144 dp columns and ties the predictive back gesture to
 * scrolling it back to firstItemIndex. Items report selection through the setSelected callback
 * handed to content, which records keys in a state set. Back handling is enabled while any key is
 * selected, the grid is scrolled past firstItemIndex, or a gesture is still running. Committing
 * the gesture animates to firstItemIndex and focuses the requester given to content.
 */
package com.renvibex.ui.components

import androidx.activity.BackEventCompat
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@Composable
fun AppGrid(
    compact: Boolean,
    modifier: Modifier = Modifier,
    state: LazyGridState = rememberLazyGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    firstItemIndex: Int = 0,
    content:
        LazyGridScope.(
            firstItemFocusRequester: FocusRequester,
            setSelected: (key: Int, selected: Boolean) -> Unit,
        ) -> Unit,
) {
    val firstItemFocusRequester = remember { FocusRequester() }

    // Snapshot state set, so adding or removing a key recomposes and re-evaluates enabled.
    val selected = remember { mutableStateSetOf<Int>() }

    LazyVerticalGrid(
        columns = if (compact) GridCells.Adaptive(144.dp) else GridCells.Adaptive(144.dp),
        modifier = modifier,
        state = state,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        content =
            remember(content, firstItemIndex, selected) {
                {
                    content(firstItemFocusRequester, { key, isSelected ->
                        if (key != firstItemIndex) {
                            if (isSelected) {
                                selected.add(key)
                            } else {
                                selected.remove(key)
                            }
                        }
                    })
                }
            },
    )

    val coroutineScope = rememberCoroutineScope()

    val firstVisibleItem by remember { derivedStateOf { state.firstVisibleItemIndex } }

    var keepBackHandler by remember { mutableStateOf(false) }

    // Distance in pixels scrolled for a full gesture; for example, at density 2 this is 1024 px.
    val scrollAmountPx = with(LocalDensity.current) { 512.dp.toPx() }

    // Scrolls along with the back gesture; on completion jumps to the first item and focuses it,
    // on cancellation scrolls back by the accumulated offset.
    val onBack =
        remember<suspend (Flow<BackEventCompat>) -> Unit>(coroutineScope, state, scrollAmountPx, firstItemIndex) {
            {
                progress: Flow<BackEventCompat> ->
                var totalDelta = 0f

                // Keeps the handler enabled mid-gesture even once scrolling brings the first
                // visible item down to firstItemIndex.
                keepBackHandler = true

                try {
                    progress.collect {
                        event ->
                        coroutineScope.launch {
                            // Scrolls only the gap between the target offset and what has been
                            // consumed so far. With 1024 px, progress 0.5 scrolls by -512;
                            // progress 0.75 then scrolls by -768 minus -512, which is -256.
                            totalDelta += state.scrollBy(-event.progress * scrollAmountPx - totalDelta)
                        }
                    }

                    // Reached only when the progress flow completes, meaning the gesture was
                    // committed.
                    coroutineScope.launch {
                        state.animateScrollToItem(firstItemIndex)
                        firstItemFocusRequester.requestFocus()
                    }
                } catch (_: CancellationException) {
                    // Reverses the distance the gesture actually scrolled.
                    coroutineScope.launch { state.scrollBy(-totalDelta) }
                }

                keepBackHandler = false
            }
        }

    // The selected-set condition lets back act while the grid is already at the top.
    val enabled = selected.isNotEmpty() || (firstVisibleItem > firstItemIndex || keepBackHandler)

    PredictiveBackHandler(enabled, onBack)
}
