package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.renvibex.AppViewModel
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.player.EmbeddedVideoScreen
import java.net.URLDecoder

class EmbeddedVideoDestination(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val encodedUrl = entry.arguments?.getString("m")
        // This reverses the URL encoding the caller applied. If the argument is missing, url is
        // null.
        val url = if (encodedUrl != null) URLDecoder.decode(encodedUrl, "utf-8") else null

        // If there is no URL, the screen draws nothing.
        if(url != null) {
            EmbeddedVideoScreen(appViewModel, url, mainRepository)
        }
    }
}
