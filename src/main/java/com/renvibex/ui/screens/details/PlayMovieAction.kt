/*
 * Caches the movie and marks non-trailer items watched on the IO dispatcher, then starts playback
 * through onPlay.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.MovieDto
import com.renvibex.dto.PlayerPlaylistItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun playMovieAction(
    onPlay: (List<PlayerPlaylistItem>, Int) -> Unit,
    playerItems: Ref.ObjectRef<List<PlayerPlaylistItem.PlayerPlaylistMovieItem>>,
    selectedIndex: Ref.IntRef, model: DetailsViewModel, movie: MovieDto,
    currentItem: PlayerPlaylistItem.PlayerPlaylistMovieItem
) {
    withContext(Dispatchers.IO) {
        with(model.mainRepository) {
            cacheMovie(movie)
            // Trailers are not marked as watched
            currentItem.movieInfo.let {
                if (it.trailerName == null)
                    // Series items pass their season and episode as a pair; if either is null,
                    // null is passed instead.
                    markAsWatched(
                        movie.id,
                        if (it.season != null && it.episode != null) it.season to it.episode else null
                    )
            }
        }
    }
    // Called only after caching and marking finish, back on the caller's context, with the refs'
    // current values.
    onPlay(playerItems.element, selectedIndex.element)
}
