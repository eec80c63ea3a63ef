/*
 * Wraps the favorites screen as a navigation destination, rendering FavoritesScreen with the
 * repository and a callback that opens the detail route for a chosen movie.
 */
package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renvibex.AppViewModel
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.favorites.FavoritesScreen

class FavoritesComposable(
    private val mainRepository: MainRepository,
    private val appViewModel: AppViewModel,
    private val controller: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The movie travels through appViewModel rather than the route, so it is set before
        // navigating to "n"; keying remember on both captured objects rebuilds the callback only
        // when one of them changes.
        val navigateMovieInfo = remember(appViewModel, controller) {
            { movie: MovieDto ->
                appViewModel.setSelectedMovie(movie)
                controller.navigate("n")
            }

        }
        FavoritesScreen(
            onMovieSelected = navigateMovieInfo, mainRepository = mainRepository
        )
    }
}
