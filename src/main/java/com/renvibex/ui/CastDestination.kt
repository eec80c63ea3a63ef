/*
 * Renders the cast screen for the integer argument "h" of the back-stack entry. When a movie is
 * picked there, it stores that movie in the shared view model and navigates to route "n".
 */
package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renvibex.AppViewModel
import com.renvibex.repository.MainRepository
import com.renvibex.ui.cast.CastScreen

class CastDestination(
    private val mainRepository: MainRepository,
    private val appViewModel: AppViewModel,
    private val controller: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // A missing arguments bundle and a missing key both give -1, and then no screen is drawn
        // at all.
        val humanId = entry.arguments?.getInt("h", -1) ?: -1

        if( humanId != -1 ) {
            CastScreen(
                mainRepository,
                humanId
            ) {
                // The movie is set in the view model before navigate is called, so it is already
                // in place when route "n" is composed.
                appViewModel.setSelectedMovie(it)
                controller.navigate("n")
            }
        }
    }
}
