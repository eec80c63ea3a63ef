/*
 * Shows the viewing history as a grid of movie cards under a top bar, and lets the user clear it
 * through a confirmation dialog. HistoryScreen gets a HistoryViewModel built from the passed
 * repository, reads its movieDtos for the grid, and calls clearAll only when ClearDialog reports a
 * confirmed close. Two pieces of local state drive the screen: the measured width sets the grid's
 * compact flag, and a flag set by the trash button decides whether ClearDialog is composed.
 */
package com.renvibex.ui.screens.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.renvibex.R
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppGrid
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppMovieCard
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTopBar

@Composable
fun HistoryScreen(
    mainRepository: MainRepository,
    onMovieSelected: (MovieDto) -> Unit
) {
    // viewModel keeps one instance per ViewModelStoreOwner, so the initializer and its repository
    // argument are used only when no instance exists yet; later recompositions reuse that
    // instance.
    val historyViewModel: HistoryViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                HistoryViewModel(mainRepository)
            }
        }
    )

    val density = LocalDensity.current
    var isWideMode by remember { mutableStateOf(false) }

    var showClearDialog by remember { mutableStateOf(false) }

    AppScaffold {
        // Width is measured after each layout pass and converted to dp. A box 720 dp or wider sets
        // isWideMode, so 800 dp gives true and 600 dp gives false, and that value is passed to
        // AppGrid as compact.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    isWideMode = with(density) { coordinates.size.width.toDp() } >= 720.dp
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The header item takes grid position 0, so cards start at position 1. That is why
            // firstItemIndex is 1 and each card reports index + 1 to updateFocusIndex.
            AppGrid(
                contentPadding = it,
                compact = isWideMode,
                firstItemIndex = 1
            ) { focusRequester, updateFocusIndex ->
                item(
                    key = Int.MAX_VALUE,
                    span = { GridItemSpan(maxLineSpan) }
                ) {
                    AppTopBar(
                        title = "История",
                        actions = {
                            AppIconButton(
                                onClick = { showClearDialog = true },
                                icon = R.drawable.ic_trash,
                                contentDescription = "Очистить историю"
                            )
                        }
                    )
                }
                // Cards are keyed by list position, counting up from 0, so they do not collide
                // with the header's Int.MAX_VALUE key for any list shorter than that.
                itemsIndexed(items = historyViewModel.movieDtos, key = { index, _ -> index }) { index, movie ->
                    AppMovieCard(
                        index = index,
                        movieDto = movie,
                        onSelected = onMovieSelected,
                        firstItemFocusRequester = focusRequester,
                        onFocusChanged = { focused ->
                            updateFocusIndex(index + 1, focused)
                        }
                    )
                }
            }
        }
    }

    // Both outcomes close the dialog by resetting showClearDialog, but only a confirmed close
    // clears the history.
    if (showClearDialog) {
        ClearDialog(
            onClose = { confirmed ->
                if (confirmed) {
                    historyViewModel.clearAll()
                }
                showClearDialog = false
            }
        )
    }
}

@Composable
fun ClearDialog(
    onClose: (Boolean) -> Unit
) {
    val firstItemFocusRequester = remember { FocusRequester() }

    // Dismissing from outside and the cancel button both report false, so the caller handles them
    // the same way.
    AlertDialog(
        onDismissRequest = { onClose(false) },
        confirmButton = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(
                    onClick = { onClose(false) }
                ) {
                    Text("Отмена")
                }
                TextButton(
                    onClick = { onClose(true) },
                    modifier = Modifier.focusRequester(firstItemFocusRequester)
                ) {
                    Text("Очистить")
                }
            }
        },
        title = { Text("Очистить историю?") },
        text = {
            Text("История просмотров будет полностью очищена")
        }
    )

    // Runs once when the dialog enters composition, after the confirm button has attached
    // firstItemFocusRequester, so focus starts on the clear action.
    LaunchedEffect(Unit) {
        firstItemFocusRequester.requestFocus()
    }
}
