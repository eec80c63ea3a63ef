/*
 * Shows the native player for the playlist and cursor held in shared Compose state, which callers
 * set before navigating here. Reading .value and .intValue during composition subscribes this
 * call, so a later change to either state recomposes the player with the new values.
 */
package com.renvibex.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import com.renvibex.AppViewModel
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.nativeplayer.NativePlayerScreen

class NativePlayerDestination(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val playerPlaylist: MutableState<List<PlayerPlaylistItem>>,
    private val playerPlaylistCursor: MutableIntState
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        NativePlayerScreen(
            appViewModel,
            mainRepository,
            playerPlaylist.value,
            playerPlaylistCursor.intValue
        )
    }
}
