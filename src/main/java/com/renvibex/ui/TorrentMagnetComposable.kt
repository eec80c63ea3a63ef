/*
 * Wraps the torrent file selection screen as a navigation destination. The screen is driven by the
 * route argument "m", and a playback callback is built for it. That callback stores the chosen
 * items and start index in the shared playerPlaylist and playerPlaylistCursor state holders, then
 * navigates to route "y".
 */
package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renvibex.AppViewModel
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.torrentfileselect.TorrentMagnetScreen

class TorrentMagnetComposable(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val controller: NavHostController,
    private val playerPlaylist: MutableState<List<PlayerPlaylistItem>>,
    private val playerPlaylistCursor: MutableIntState,
) {
    /**
     * remember is called inside let, so it only runs while the argument exists. The lambda is
     * keyed on controller alone and reaches playerPlaylist and playerPlaylistCursor through the
     * instance fields.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Renders nothing when the "m" argument is absent. Navigation has already decoded it.
        backStackEntry.arguments
            ?.getString("m")
            ?.let { uri ->
                    val navigateToPlayer = remember(controller){
                        { items: List<PlayerPlaylistItem>, index : Int ->
                            playerPlaylist.value = items
                            // The items are written before the cursor, and both before navigating,
                            // so route "y", which takes no arguments, already sees the new
                            // playlist and index in shared state.
                            playerPlaylistCursor.intValue = index
                            controller.navigate("y")
                        }
                    }
                    TorrentMagnetScreen(
                        appViewModel = appViewModel,
                        onPlay = navigateToPlayer,
                        link = uri,
                        mainRepository = mainRepository
                    )
            }
    }
}
