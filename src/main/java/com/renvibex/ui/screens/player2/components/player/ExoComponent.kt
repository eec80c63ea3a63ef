/*
 * Plays a url in an ExoPlayer inside Compose. The player and a torrent-aware progressive media
 * source factory are each remembered once. Each change of url loads new media or stops playback,
 * and each change of format hands the same player to that format. One disposable effect pauses the
 * player when the lifecycle pauses and releases it when the composable leaves. The PlayerSurface
 * at the end draws that player, fitted to its video size.
 */
package com.renvibex.ui.screens.player2.components.player

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.compose.PlayerSurface
import androidx.media3.ui.compose.modifiers.resizeWithContentScale
import androidx.media3.ui.compose.state.rememberPresentationState
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.player2.TorrentDataSource
import com.renvibex.ui.screens.player2.playerFormat.ExoFormat

    @OptIn(UnstableApi::class)
    @Composable
    fun ExoComponent(
        mainRepository: MainRepository,
        playerPaddingValues: PaddingValues,
        url: String?,
        format: ExoFormat,
    ) {
        val context = LocalContext.current

        //Inizializzo Player
        val player = remember {
            // Not keyed, so a later mainRepository or context does not rebuild the player. Its
            // default media source factory plays http(s), HLS and local files.
            ExoPlayer.Builder(context).build()
        }
        val mediaSourceFactory = remember {
            val torrentDataSourceFactory =
                TorrentDataSource.TorrentSourceFactory(mainRepository)
            // Only torrent: items are prepared with this factory; DefaultDataSource hands that
            // scheme to the torrent factory.
            val dataSourceFactory = DefaultDataSource.Factory(context, torrentDataSourceFactory)
            ProgressiveMediaSource.Factory(dataSourceFactory)
        }

        // Keyed on url, so it reruns only when the address changes. A rerun replaces the current
        // item rather than queueing a new one, because setMediaSource and setMediaItem both clear
        // the playlist.
        LaunchedEffect(url) {
            if (url != null) {
                val mediaItem = MediaItem.fromUri(url)
                // For example, "torrent:x" is built by the remembered progressive factory, whose
                // torrent data source reads through mainRepository, while an https url goes to the
                // player's own default media source factory.
                if (url.startsWith("torrent:")) player.setMediaSource(mediaSourceFactory.createMediaSource(mediaItem))
                else player.setMediaItem(mediaItem)
                // playWhenReady is set before prepare, so playback starts once enough is buffered
                // and no separate play() call is needed.
                player.playWhenReady = true
                player.prepare()
            } else {
                // A null url only stops playback. The player stays allocated for a later url and
                // is released only on dispose.
                player.stop()
            }
        }

        // Aggiorna il player quando cambia il formato
        LaunchedEffect(format) {
            // Runs once for each distinct format instance, and every one of them receives the same
            // player; releasing it is left to the dispose block below.
            format.setPlayer(player)
        }

        //Setup del lifecycle
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        DisposableEffect(player) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_PAUSE) {
                    // Only ON_PAUSE is handled, and this observer never resumes playback on
                    // ON_RESUME.
                    player.pause()
                }
            }
            lifecycle.addObserver(observer)

            onDispose {
                lifecycle.removeObserver(observer)
                // The observer is removed first, so a lifecycle event that comes later cannot
                // reach a player that has already been released.
                player.release()
            }
        }

        //Componente effettivo del player
        val playerState = rememberPresentationState(player)
        // Padding is applied before fillMaxSize, so the surface fills the space inside the
        // padding. The content is then fitted by the reported video size, which has no value until
        // the player knows it.
        PlayerSurface(
            player = player,
            modifier = Modifier
                .padding(playerPaddingValues)
                .fillMaxSize()
                .resizeWithContentScale(ContentScale.Fit, playerState.videoSizeDp),
        )
    }
