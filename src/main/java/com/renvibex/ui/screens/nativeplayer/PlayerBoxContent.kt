/*
 * Shows an ExoPlayer's video surface inside a box that is shrunk to the video's aspect ratio. A
 * centered progress indicator is laid over the surface while isLoading is true.
 */
package com.renvibex.ui.screens.nativeplayer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.PlayerSurface
import androidx.media3.ui.compose.modifiers.resizeWithContentScale
import androidx.media3.ui.compose.state.PresentationState

class PlayerBoxContent(
    private val presentationState: PresentationState,
    private val player: ExoPlayer,
    private val isLoading: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(playerPaddingValues: PaddingValues) {
        Box(
            modifier = Modifier
                .padding(playerPaddingValues)
                .fillMaxSize()
                .resizeWithContentScale(
                    ContentScale.Fit,
                    presentationState.videoSizeDp
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            val modifier = Modifier.fillMaxHeight()
            PlayerSurface(
                player = player,
                modifier = modifier
            )
            // Reading isLoading.value during composition makes toggling it recompose and add or
            // remove the spinner. The spinner is declared after the surface, so it draws on top.
            if (isLoading.value){
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }

}
