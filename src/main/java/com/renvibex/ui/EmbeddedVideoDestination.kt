/*
 * Shows the embedded video screen for the string argument "m" of the back-stack entry, together
 * with the view model and repository. When that argument is absent, it shows nothing.
 */
package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.renvibex.AppViewModel
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.player.EmbeddedVideoScreen

class EmbeddedVideoDestination(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Navigation has already decoded the argument. If it is missing, url is null.
        val url = entry.arguments?.getString("m")
        if(url != null) {
            EmbeddedVideoScreen(appViewModel, url, mainRepository)
        }
    }
}
