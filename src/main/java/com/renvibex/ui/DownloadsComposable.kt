/*
 * Wraps the downloads screen as a navigation destination, rendering DownloadsScreen with the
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
import com.renvibex.ui.screens.downloads.DownloadsScreen

class DownloadsComposable(
    private val mainRepository: MainRepository,
    private val appViewModel: AppViewModel,
    private val controller: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Keyed on the view model and controller so recompositions reuse one callback; it stores
        // the movie on appViewModel first, because route "n" carries no movie argument and the
        // choice must already be in shared state when navigation happens.
        val navigateMovieInfo = remember(appViewModel, controller) {
            { movie: MovieDto ->
                appViewModel.setSelectedMovie(movie)
                controller.navigate("n")
            }

        }
        DownloadsScreen(
            onMovieSelected = navigateMovieInfo, mainRepository = mainRepository
        )
    }
}
