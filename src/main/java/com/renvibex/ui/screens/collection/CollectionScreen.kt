/*
 * Shows a collection's movies as a grid under a full-width title bar. A CollectionViewModel built
 * from the repository and collection id supplies the movies. The screen measures its own width and
 * switches the grid to compact mode at 720 dp or wider. Each card reports focus using its grid
 * position, forwards selection, and hides the app splash screen once it has loaded or failed.
 */
package com.renvibex.ui.screens.collection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.renvibex.AppViewModel
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppGrid
import com.renvibex.ui.components.AppMovieCard
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTopBar

@Composable
fun CollectionScreen(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    collectionId: Int,
    collectionTitle: String,
    onMovieSelected: (MovieDto) -> Unit
) {
    // The initializer only runs when no CollectionViewModel exists yet for this store owner, so
    // the collectionId given at first creation is the one used.
    val collectionViewModel: CollectionViewModel = viewModel(factory = viewModelFactory {
        initializer { CollectionViewModel(mainRepository, collectionId) }
    })

    // Starts false, so the first layout uses non-compact mode until positioning reports a real
    // width.
    var isWideMode by remember { mutableStateOf(false) }

    AppScaffold {
        // Read here because the positioning callback is not composable but needs density to turn
        // pixels into dp.
        val density = LocalDensity.current

        // Recomputed on every layout pass: 1080 px at density 2.0 gives 540 dp (not wide), while
        // at density 1.5 it gives 720 dp (wide).
        Box(
            modifier = Modifier.onGloballyPositioned { coordinates ->
                isWideMode = with(density) { coordinates.size.width.toDp() >= 720.dp }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // The top bar occupies the first grid slot, so movie cards start at index 1
            val firstItemIndex = 1

            // Wide mode is passed as compact.
            AppGrid(
                compact = isWideMode,
                contentPadding = it,
                firstItemIndex = firstItemIndex
            ) { firstItemFocusRequester, updateFocusIndex ->
                item(key = Int.MAX_VALUE, span = {
                    GridItemSpan(maxLineSpan)
                }){
                    // Its key of Int.MAX_VALUE keeps the top bar apart from the movie keys, which
                    // are list indices starting at 0.
                    AppTopBar(
                        title = collectionTitle
                    )
                }
                // While the collection is still null, the grid holds only the top bar.
                val movies = collectionViewModel.collection?.movies ?: emptyList()
                // A card's grid index is its list index plus firstItemIndex, so the movie at index
                // 2 reports focus for grid slot 3.
                itemsIndexed(
                    items = movies,
                    key = { index, _ -> index }
                ) { index, movie ->
                    AppMovieCard(
                        index = index,
                        movieDto = movie,
                        onSelected = onMovieSelected,
                        firstItemFocusRequester = firstItemFocusRequester,
                        onFocusChanged = { focused ->
                            updateFocusIndex(index + firstItemIndex, focused)
                        },
                        onLoadedOrError = {
                            appViewModel.showSplashScreen.value = false
                        }
                    )
                }
            }
        }
    }
}
