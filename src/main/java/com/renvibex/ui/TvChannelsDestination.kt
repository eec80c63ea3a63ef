/*
 * Shows the TV channels screen and hands it two callbacks. One forwards a drawer choice to
 * navigateAppDrawerDestination. The other starts playback: it writes the playlist and cursor into
 * shared Compose state and then navigates to route "k".
 */
package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renvibex.AppViewModel
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.tvchannels.TvChannelsScreen

class TvChannelsDestination(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val controller: NavHostController,
    private val playerPlaylist: MutableState<List<PlayerPlaylistItem>>,
    private val playerPlaylistCursor: MutableIntState
) {
    /**
     * The drawer choice is an integer, passed through unchanged together with the same controller.
     */
    private val onAppDrawerDestination: (appDrawerDestination: Int) -> Unit = {
        navigateAppDrawerDestination(controller, it)
    }
    /**
     * Both states are written before navigate, so the new route composes with the new list. For
     * example, a ppl of three channels with cursor 2 leaves intValue at 2, and nothing checks the
     * cursor against the list size.
     */
    private val onPlayerPlaylist: (List<PlayerPlaylistItem>, cursor: Int) -> Unit =
        { ppl: List<PlayerPlaylistItem>, cursor: Int ->
            playerPlaylist.value = ppl
            playerPlaylistCursor.intValue = cursor
            controller.navigate("k")
        }

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        TvChannelsScreen(
            appViewModel,
            mainRepository,
            onAppDrawerDestination,
            onPlayerPlaylist
        )
    }
}
