package com.renvibex.ui.screens.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.renvibex.AppViewModel
import com.renvibex.dto.MovieDto
import com.renvibex.ui.components.AppMovieCard
import kotlin.jvm.internal.Ref

/**
 * Content of a single cell in the show grid.
 */
@Composable
internal fun LazyGridItemScope.ShowGridItemContent(
    items: List<MovieDto>,
    index: Int,
    onMovieSelected: (MovieDto) -> Unit,
    firstItemFocusRequester: FocusRequester,
    appViewModel: AppViewModel,
    updateFocusIndex: (key: Int, focused: Boolean) -> Unit,
    firstItemIndex: Ref.IntRef
) {
    // index must lie within items; otherwise this throws an IndexOutOfBoundsException.
    val movie = items[index]
    AppMovieCard(
        index = index,
        movieDto = movie,
        onSelected = onMovieSelected,
        firstItemFocusRequester = firstItemFocusRequester,
        // Reads the ref when focus changes, not when the lambda was built, so a later change to
        // firstItemIndex is reported without recomposing this cell.
        onFocusChanged = HomeScreenShowGridFocusChange(updateFocusIndex, index, firstItemIndex),
        // Recreated only when the view model instance changes
        onLoadedOrError = remember(appViewModel) {
            HomeScreenShowGridSplashDismiss(appViewModel)
        }
    )
}
