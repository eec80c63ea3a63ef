/*
 * Wraps the about screen as a navigation destination: invoking an instance renders AboutScreen
 * with the shared view model and repository. It also passes a callback for when an update is
 * accepted, which percent-encodes the update URL and navigates to route "b" with that URL as a
 * path segment.
 */
package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renvibex.AppViewModel
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.about.AboutScreen
import java.net.URLEncoder

class AboutComposable(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val controller: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val navigateUpdate = remember(controller) {
            { url : String ->
                val encodedUrl = URLEncoder.encode(url, "utf-8").replace("+", "%20")
                controller.navigate("b/${encodedUrl}")
            }
        }
        AboutScreen(
            appViewModel = appViewModel,
            onUpdateAccepted = navigateUpdate,
            mainRepository = mainRepository
        )
    }
}
