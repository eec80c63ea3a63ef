/*
 * Renders a movie card placed after the downloaded files in the same grid, offsetting its indices
 * by the current file count.
 */
package com.renvibex.ui.screens.downloads

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.renvibex.downloads.VideoDownload
import com.renvibex.dto.MovieDto
import com.renvibex.ui.components.AppMovieCard

internal class ItemsIndexedContentFunction(
    private val items: List<Any?>,
    private val onMovieSelected: (MovieDto) -> Unit,
    private val firstFocus: FocusRequester,
    private val updateFocus: (Int, Boolean) -> Unit,
    private val files: State<List<VideoDownload>>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every entry in items must be a MovieDto, or this cast throws.
        val movie = items[index] as MovieDto
        // The focus slot is index+2 when there are no files, and index+size+3 otherwise. With 2
        // files, movie 0 reports slot 5 and gets card index 2.
        AppMovieCard(
            index = files.value.size + index,
            movieDto = movie,
            onSelected = onMovieSelected,
            firstItemFocusRequester = firstFocus,
            onFocusChanged = { updateFocus(if (files.value.isEmpty()) index + 2 else index + files.value.size + 3, it) },
        )
    }
}
