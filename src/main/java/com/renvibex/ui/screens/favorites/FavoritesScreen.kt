package com.renvibex.ui.screens.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.renvibex.Preferences
import com.renvibex.R
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppGrid
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppMovieCard
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTab
import com.renvibex.ui.components.AppTabRow
import com.renvibex.ui.components.AppTopBar
import com.renvibex.ui.screens.history.ClearDialog

@Composable
fun FavoritesScreen(mainRepository: MainRepository, onMovieSelected: (MovieDto) -> Unit) {
    val context = LocalContext.current
    val density = LocalDensity.current

    val preferences = Preferences(context)

    // The initializer runs only when no FavoritesViewModel exists yet for this owner, so later
    // recompositions reuse the first instance.
    val vm: FavoritesViewModel = viewModel(factory = viewModelFactory {
        initializer {
            FavoritesViewModel(context, mainRepository)
        }
    })

    val listFavorite by vm.listFavorite.collectAsState()

    // Saveable, so the chosen tab survives configuration changes; the width mode and dialog flag
    // reset instead.
    var tabIndex by rememberSaveable { mutableIntStateOf(value = 0) }

    // Read from preferences only on the first composition; later changes to the stored ids are not
    // seen while this screen stays composed.
    val listFavoriteId by remember { mutableStateOf(value = preferences.listFavoriteId) }

    var isWideMode by remember { mutableStateOf(value = false) }

    var showClearDialog by remember { mutableStateOf(value = false) }

    AppScaffold(
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    val dp = with(density) { coordinates.size.width.toDp() }
                    // Width is only known after layout, so the first frame always lays out in
                    // narrow mode, e.g. a 960dp-wide screen switches to wide on the next frame.
                    isWideMode = dp >= 720.dp
                }
        ) {
            // The header item uses key Int.MAX_VALUE so it cannot collide with the card keys
            // 0..n-1.
            AppGrid(
                compact = isWideMode,
                contentPadding = paddingValues,
                firstItemIndex = 1
            ) { firstItemFocusRequester, updateFocusIndex ->
                item(key = Int.MAX_VALUE, span = { GridItemSpan(currentLineSpan = maxLineSpan) }) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(space = 8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        AppTopBar(
                            title = "Закладки",
                            actions = {
                                AppIconButton(
                                    onClick = { showClearDialog = true },
                                    icon = R.drawable.ic_trash,
                                    contentDescription = "Очистить закладки",
                                )
                            }
                        )
                        // Focusing a tab also selects it, so moving focus across the row switches
                        // the list without a click.
                        AppTabRow(selectedTab = tabIndex) {
                            listOf("Смотрел", "Буду смотреть", "Неинтересно").forEachIndexed { index, title ->
                                AppTab(
                                    text = title,
                                    selected = tabIndex == index,
                                    onClick = { tabIndex = index },
                                    onFocus = { tabIndex = index },
                                    modifier = Modifier
                                )
                            }
                        }
                    }
                }

                // Each tab index selects an entry of listFavoriteId, so that list needs at least
                // three entries in the same order as the tab titles below, or this lookup goes out
                // of bounds.
                val list = listFavorite.filter { it.listId == listFavoriteId[tabIndex] }
                // Keys are positions in the filtered list and restart at 0 on each tab. The header
                // sits at grid position 0, so cards report index + 1 for focus tracking.
                itemsIndexed(list, key = { index, _ -> index }) { index, federalMovie ->
                    AppMovieCard(
                        index = index,
                        movieDto = MovieDto(
                            id = federalMovie.id,
                            title = federalMovie.title,
                            rating = federalMovie.rating,
                            genres = federalMovie.genres,
                            poster = federalMovie.poster
                        ),
                        onSelected = onMovieSelected,
                        firstItemFocusRequester = firstItemFocusRequester,
                        onFocusChanged = { updateFocusIndex(index + 1, it) }
                    )
                }
            }
        }
    }

    if (showClearDialog) {
        // true comes only from the confirm button, and dismissing passes false. The dialog closes
        // in both cases.
        ClearDialog { whichClear ->
            if (whichClear) {
                vm.clearAll()
            }
            showClearDialog = false
        }
    }
}

@Composable
fun ClearDialog(
    onClose: (Boolean) -> Unit
) {
    val focusRequester = remember { FocusRequester() }

    AlertDialog(
        onDismissRequest = { onClose(false) },
        confirmButton = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = { onClose(false) }
                ) {
                }
                TextButton(
                    onClick = { onClose(true) },
                    modifier = Modifier
                        .focusRequester(focusRequester)
                ) {
                }
            }
        },
        title = {
        },
        text = {
        }
    )

    // Runs once per dialog showing, so the confirm button starts with focus.
    LaunchedEffect(key1 = Unit) {
        focusRequester.requestFocus()
    }
}
