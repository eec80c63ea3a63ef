/*
 * Wraps the home screen as a navigation destination, building three remembered callbacks and
 * passing them to HomeScreen with the shared view model and repository. Accepting an update goes
 * to route "b" with the encoded URL, a drawer pick is forwarded with the controller, and a movie
 * pick goes through appViewModel to route "n".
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
import com.renvibex.ui.screens.home.HomeScreen
import java.net.URLEncoder

class HomeComposable(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val controller: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The URL is encoded the same way as on the about screen, with "+" replaced by "%20" so
        // spaces survive as percent escapes; for example "x y" becomes "x%20y".
        val navigateUpdate = remember(controller) {
            { url : String ->
                val encodedUrl = URLEncoder.encode(url, "utf-8").replace("+", "%20")
                controller.navigate("b/${encodedUrl}")
            }
        }
        // Only the Int id reaches this callback; it passes that id and the controller to the
        // two-argument navigateAppDrawerDestination function.
        val navigateAppDrawerDestination = remember(controller) {
            { destinationId : Int ->
                navigateAppDrawerDestination(controller, destinationId)
            }
        }
        // The selected movie is set on appViewModel before navigating, because route "n" has no
        // argument to carry it.
        val navigateMovieInfo = remember(appViewModel, controller) {
            { movie: MovieDto ->
                appViewModel.setSelectedMovie(movie)
                controller.navigate("n")
            }
        }
        HomeScreen(
            appViewModel = appViewModel,
            onUpdateAccepted = navigateUpdate,
            onMovieSelected = navigateMovieInfo,
            onAppDrawerSelected = navigateAppDrawerDestination,
            mainRepository = mainRepository
        )
    }

}
