/*
 * Shows the notifications from SubscriptionsViewModel as movie cards in a grid under a full-width
 * title row. The notification flow is collected as Compose state, so the grid recomposes whenever
 * the list changes. The grid's measured width sets a compact-layout flag, and each card reports
 * focus to the grid.
 */
package com.renvibex.ui.screens.subscriptions

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.dto.MovieDto
import com.renvibex.dto.NotificationDto
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppGrid
import com.renvibex.ui.components.AppMovieCard
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTopBar

/**
 * Lists subscription notifications in a grid. Each NotificationDto is rebuilt as a
 * MovieDto, so onMovieSelected receives that copy, not the notification.
 */
@Composable
fun SubscriptionsScreen(
    mainRepository: MainRepository,
    onMovieSelected: (MovieDto) -> Unit
) {
    // Read here because the onGloballyPositioned callback is not composable and cannot read
    // LocalDensity itself.
    val density = LocalDensity.current
    // The factory runs only when the current ViewModelStoreOwner has no SubscriptionsViewModel
    // yet, so a different mainRepository passed on a later recomposition is not used.
    val viewModel: SubscriptionsViewModel = viewModel {
        SubscriptionsViewModel(mainRepository)
    }
    // collectAsState without an initial value needs a StateFlow, so the first frame already shows
    // the flow's current list.
    val listNotification: List<NotificationDto> by viewModel.listNotification.collectAsState()
    // Starts false and is updated after layout; for example, 1920 px at density 2.0 is 960 dp,
    // which is at least 720 dp, so it becomes true and triggers a recomposition.
    var isWideMode by remember { mutableStateOf(false) }

    // Padding comes before onGloballyPositioned in the modifier chain, so the measured width
    // excludes the scaffold's horizontal insets.
    AppScaffold { paddingValues ->
        AppGrid(
            firstItemIndex = 1,
            compact = isWideMode,
            modifier = Modifier
                .padding(paddingValues)
                .onGloballyPositioned { coordinates ->
                    isWideMode = with(density) { coordinates.size.width.toDp() >= 720.dp }
                },
            content = { firstItemFocusRequester, updateFocusIndex ->
                item(
                    key = Int.MAX_VALUE,
                    span = { GridItemSpan(maxLineSpan) }
                ) {
                    AppTopBar("Подписки")
                }
                itemsIndexed(
                    listNotification
                ) { index, item ->
                    AppMovieCard(
                        index = index,
                        movieDto = MovieDto(
                            id = item.id,
                            title = item.title,
                            genres = item.genres,
                            poster = item.poster,
                            rating = item.rating
                        ),
                        onSelected = onMovieSelected,
                        firstItemFocusRequester = firstItemFocusRequester,
                        onFocusChanged = { isFocused ->
                            // The top bar occupies grid index 0, so cards start at 1
                            updateFocusIndex(index + 1, isFocused)
                        }
                    )
                }
            }
        )
    }
}
