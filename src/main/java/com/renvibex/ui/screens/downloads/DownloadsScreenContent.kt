/*
 * Builds the downloads screen as one grid with a full-width header, then either an empty-state
 * label or up to two headed sections. The first section lists downloaded video files, and the
 * second lists the view model's movies. Video rows get the focus callbacks, the scope, the
 * context, the store and the shared `deleting` state, so each row can start and carry out its own
 * deletion. Movie items report taps through `onMovieSelected`. Keys are prefixed with "video/" and
 * "movie/" so the two sections never collide.
 */
package com.renvibex.ui.screens.downloads

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import com.renvibex.downloads.VideoDownload
import com.renvibex.downloads.VideoDownloadState
import com.renvibex.downloads.VideoDownloads
import com.renvibex.dto.MovieDto
import com.renvibex.ui.components.AppGrid
import com.renvibex.ui.components.AppMovieCard
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun DownloadsScreenContent(
    innerPadding: PaddingValues,
    files: State<List<VideoDownload>>,
    viewModel: DownloadsViewModel,
    scope: CoroutineScope,
    context: Context,
    store: VideoDownloads,
    onMovieSelected: (MovieDto) -> Unit,
    deleting: MutableState<VideoDownload?>
) {
    AppGrid(
        false,
        contentPadding = innerPadding,
    ) { firstFocus, updateFocus ->
        item(
            key = "header",
            span = { GridItemSpan(maxLineSpan) }
        ) {
            Text("Загрузки")
        }
        // The empty label appears only when both sources are empty. With no files and one movie,
        // the torrent heading and that movie show instead.
        if (files.value.isEmpty() && viewModel.movies.isEmpty()) {
            item(
                key = "empty",
                span = { GridItemSpan(maxLineSpan) }
            ) {
                Text("Нет загрузок")
            }
        }
        // The heading is emitted only when there is at least one file, while `items` below simply
        // emits nothing for an empty list.
        if (files.value.isNotEmpty()) {
            item(
                key = "video-heading",
                span = { GridItemSpan(maxLineSpan) }
            ) {
                Text("Видео")
            }
        }
        // Keys come from each download's id, so ids must be unique within the list for the grid to
        // accept them.
        items(
            count = files.value.size,
            key = { index: Int ->
                "video/" + files.value[index].id
            },
            span = { GridItemSpan(maxLineSpan) },
            itemContent = { DownloadsItemContent(firstFocus, updateFocus, scope, context, store, files, deleting)(this, it) },
        )
        if (viewModel.movies.isNotEmpty()) {
            item(
                key = "torrent-heading",
                span = { GridItemSpan(maxLineSpan) }
            ) {
                Text("Торренты")
            }
        }
        // The key lambda ignores the item and uses its position alone. The third movie gets
        // "movie/2", so removing an earlier movie shifts the keys of the ones after it.
        items(
            count = viewModel.movies.size,
            key = ItemsIndexedKeyFunction({ index: Int, _: Any? ->
                "movie/" + index
            }, viewModel.movies),
            contentType = ItemsIndexedContentTypeFunction(viewModel.movies),
            itemContent = { ItemsIndexedContentFunction(viewModel.movies, onMovieSelected, firstFocus, updateFocus, files)(this, it) },
        )
    }
}
