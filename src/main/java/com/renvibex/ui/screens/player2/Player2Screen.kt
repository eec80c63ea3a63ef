/*
 * Shows a full-screen player for a playlist item, where the view model supplies a media kind and a
 * player format as one pair. The format picks the Exo or WebView renderer and publishes a controls
 * state, which drives the buffering spinner, the Controls overlay and key handling through
 * handleKeyEvent. When the URL from the media kind uses the torrent scheme, an effect starts the
 * torrent client and copies matching status updates into state that Controls reads. While the
 * screen is shown, it holds the torrent client, keeps the display on and hides the system bars,
 * and it undoes all three on dispose.
 */
package com.renvibex.ui.screens.player2

import android.net.Uri
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.screens.player2.components.Controls
import com.renvibex.ui.screens.player2.components.TapZones
import com.renvibex.ui.screens.player2.components.player.ExoComponent
import com.renvibex.ui.screens.player2.components.player.WebViewComponent
import com.renvibex.ui.screens.player2.mediaKind.MediaKind
import com.renvibex.ui.screens.player2.playerFormat.ExoFormat
import com.renvibex.ui.screens.player2.playerFormat.PlayerFormat
import com.renvibex.ui.screens.player2.playerFormat.WebViewFormat

@Composable
fun Player2Screen(items: List<PlayerPlaylistItem>, startIndex: Int, mainRepository: MainRepository) {
    val context = LocalContext.current
    // The initializer lambda only runs when no Player2ViewModel is stored yet, so items and
    // startIndex passed on later recompositions do not replace the ones it was built with.
    val player2ViewModel = viewModel<Player2ViewModel> {
        Player2ViewModel(context.applicationContext, mainRepository, items, startIndex)
    }

    // Kind and format are read from one pair, so they change together and the renderer never pairs
    // a new kind with an old format.
    val mediaKindAndPlayerFormat = player2ViewModel.mediaKindAndPlayerFormat.collectAsState().value
    val mediaKind: MediaKind = mediaKindAndPlayerFormat.first
    val playerFormat: PlayerFormat = mediaKindAndPlayerFormat.second

    // Stays null until the kind's flow emits, and that null goes to the renderer as-is.
    val url = mediaKind.flowUrl().collectAsState(initial = null)

    // Holds the torrent's IntArray and BooleanArray from the status flow. It is null whenever the
    // current URL is not a torrent.
    val torrentStatus = remember {
        mutableStateOf<Pair<IntArray, BooleanArray>?>(null)
    }

    // Until the format's first emission this is null, and then keys go unhandled and no spinner or
    // controls are drawn.
    val controls = playerFormat.flowControls().collectAsState(initial = null)

    val isControlsShown = player2ViewModel.isControlsShown.collectAsState()
    val showExtraControls = mediaKind.flowShowExtraControls().collectAsState(false)

    // These store the time of the last key-driven seek, with 0 meaning none yet, and TapZones
    // receives them.
    val showRewindIconBackward = remember { mutableLongStateOf(0L) }
    val showRewindIconForward = remember { mutableLongStateOf(0L) }

    // The Box must be focusable to get key events. When controls is still null, the handler yields
    // false so the event passes on.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusable()
            .onKeyEvent { keyEvent ->
                controls.value?.let { c ->
                    handleKeyEvent(
                        player2ViewModel,
                        playerFormat,
                        c.isPaused,
                        isControlsShown.value,
                        showRewindIconBackward,
                        showRewindIconForward,
                        keyEvent
                    )
                } ?: false
            },
    ) {
        AppScaffold { paddingValues ->
            Scaffold(
                containerColor = Color.Black,
                contentWindowInsets = WindowInsets.safeDrawing
            ) {
                // The lambda parameter is the inner Scaffold's padding, which differs from the
                // AppScaffold paddingValues given to TapZones and Controls.
                when (playerFormat) {
                    is ExoFormat -> ExoComponent(mainRepository, it, url.value, playerFormat)
                    is WebViewFormat -> WebViewComponent(it, url.value, playerFormat)
                }

                TapZones(player2ViewModel, playerFormat, paddingValues, showRewindIconBackward, showRewindIconForward)

                // Reads 0 until the first layout pass reports a height, then updates, so Controls
                // may first see 0.
                val containerHeight = remember { mutableIntStateOf(0) }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .onGloballyPositioned { coordinates ->
                            containerHeight.intValue = coordinates.size.height
                        }
                ) {
                    controls.value?.let {
                        // The spinner does not depend on isControlsShown, so it also appears over
                        // a bare video.
                        if (it.isBuffering) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .clip(RoundedCornerShape(50))
                                    .background(Color(0x80000000)),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(
                                    color = Color.White,
                                    modifier = Modifier
                                        .padding(8.dp)
                                        .size(96.dp)
                                )
                            }
                        }

                        if (isControlsShown.value) {
                            Controls(
                                it,
                                showExtraControls,
                                player2ViewModel,
                                mediaKind,
                                playerFormat,
                                paddingValues,
                                containerHeight.intValue,
                                torrentStatus
                            )

                            // Composed only while the controls are visible, so Back first hides
                            // the overlay. With the overlay hidden, Back goes to other handlers.
                            BackHandler {
                                player2ViewModel.hideControls()
                            }
                        }
                    }
                }
            }
        }

        // Keyed on the URL, so a new URL cancels the running collect before starting again. A null
        // or non-torrent URI clears the status and stops there.
        LaunchedEffect(url.value) {
            val uri = url.value?.let { Uri.parse(it) }
            if (uri?.scheme != "torrent") {
                torrentStatus.value = null
                return@LaunchedEffect
            }

            mainRepository.startTorrentClient()

            val hash = uri.authority

            mainRepository.torrentsStatuses.collect {
                if (it.first == hash)
                    // A null third element becomes an empty BooleanArray, so Controls never gets
                    // null flags inside a non-null status.
                    torrentStatus.value = it.second to (it.third ?: booleanArrayOf())
            }
        }

        // Keyed on Unit, so the hold is taken once when the screen enters and released with the
        // same tag when it leaves, whatever the URL.
        DisposableEffect(Unit) {
            val lockTag = "player_screen"
            mainRepository.holdTorrentClient(lockTag)
            onDispose {
                mainRepository.unholdTorrentClient(lockTag)
            }
        }

        // With no activity window, the screen-on flag and bar hiding are skipped entirely.
        LocalActivity.current?.window?.also { window ->
            DisposableEffect(Unit) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                val insetsController = WindowCompat.getInsetsController(window, window.decorView)

                // Hidden bars can still be swiped in briefly without leaving immersive mode.
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                insetsController.hide(WindowInsetsCompat.Type.systemBars())

                onDispose {
                    insetsController.show(WindowInsetsCompat.Type.systemBars())
                    insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT

                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }
}

/**
 * Maps a key event to player actions and returns true when the event is consumed. Play/pause and
 * showing the controls act on key up, while seeking acts on key down.
 */
private fun handleKeyEvent(
    viewModel: Player2ViewModel,
    playerFormat: PlayerFormat,
    isPaused: Boolean,
    isControlsShown: Boolean,
    showRewindIconBackward: MutableLongState,
    showRewindIconForward: MutableLongState,
    keyEvent: KeyEvent
): Boolean {
    // While the overlay is up, every key calls showControls again and returns false, so the
    // focused control still gets the event.
    if (isControlsShown) {
        viewModel.showControls()
        return false
    }

    val key = keyEvent.key

    if (key == Key.DirectionCenter || key == Key.Spacebar || key == Key.MediaPlayPause
        || key == Key.MediaPlay || key == Key.MediaPause
    ) {
        // For Space, the key down is consumed without action and the key up toggles. This way one
        // press toggles once, not twice.
        if (keyEvent.type == KeyEventType.KeyDown)
            return true

        if (isPaused)
            playerFormat.play()
        else
            playerFormat.pause()
    } else if (key == Key.DirectionUp || key == Key.I) {
        if (keyEvent.type == KeyEventType.KeyDown)
            return true

        viewModel.showControls()
    } else if (key == Key.DirectionDown || key == Key.K || key == Key.Menu) {
        // Consumed without any action
    } else if (key == Key.DirectionLeft || key == Key.J || key == Key.MediaRewind) {
        // Seeking uses key down, so held-key auto-repeat keeps seeking: three repeats give
        // rewind(-20) three times. The key up is only consumed.
        if (keyEvent.type == KeyEventType.KeyUp)
            return true

        playerFormat.rewind(-20)

        // Recording the press time lets TapZones tell a new seek from the previous one.
        showRewindIconBackward.longValue = System.currentTimeMillis()
    } else if (key == Key.DirectionRight || key == Key.L || key == Key.MediaFastForward) {
        if (keyEvent.type == KeyEventType.KeyUp)
            return true

        playerFormat.rewind(20)

        showRewindIconForward.longValue = System.currentTimeMillis()
    } else {
        // Other keys are left for the rest of the hierarchy, such as the system Back handling.
        return false
    }

    return true
}
