/*
 * Wraps the playlist screen as a navigation destination. It renders PlaylistScreen with the shared
 * view model and repository, forwards the injected player callback unchanged, and supplies a
 * remembered callback that stores a picked movie on appViewModel before opening route "n".
 */
package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renvibex.AppViewModel
import com.renvibex.dto.MovieDto
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.playlist.PlaylistScreen

class PlaylistComposable(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val navigateToPlayer: (List<PlayerPlaylistItem>, Int) -> Unit,
    private val controller: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Keyed on both captured objects, so recomposition keeps the same lambda unless the view
        // model or controller instance changes.
        val navigateMovieInfo = remember(appViewModel, controller) {
            { movie: MovieDto ->
                appViewModel.setSelectedMovie(movie)
                controller.navigate("n")
            }
        }

        // onPlay receives the constructor's navigateToPlayer as is, so its identity is fixed for
        // this instance and needs no remember; it takes the item list and a start index.
        PlaylistScreen(
            appViewModel = appViewModel,
            onPlay = navigateToPlayer,
            onMovieSelected = navigateMovieInfo,
            mainRepository = mainRepository
        )
    }

}
