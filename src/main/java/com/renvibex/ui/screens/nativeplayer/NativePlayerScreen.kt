/*
 * Plays a list of TV streams in a full-screen ExoPlayer and draws an overlay with playback
 * controls, a programme guide and a sliding channel strip on top of it. NativePlayerScreen owns
 * the player, ties it to the activity lifecycle and window, and reloads the media item whenever
 * the view model's channel, time offset or pause moment changes. Controls reads that same
 * view-model state to build its labels and forwards taps to the view model's methods.
 * handleKeyEvent maps remote and keyboard keys onto those same methods, so touch, D-pad and media
 * keys share one path. NativePlayerViewModel is the shared state: its pausedAt, offsetSeconds,
 * channel and cursor decide both what plays and what the overlay shows.
 */
package com.renvibex.ui.screens.nativeplayer

import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.compose.state.rememberPresentationState
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.R
import com.renvibex.Utils
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.TvChannel
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.theme.fontMedium
import java.util.Date
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * rememberPresentationState and the media3 builder options used here belong to the
 * UnstableApi surface, so the whole screen opts in.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun NativePlayerScreen(appViewModel: AppViewModel, mainRepository: MainRepository, channels: List<PlayerPlaylistItem>, index: Int) {
    val context = LocalContext.current
    // The player is remembered, so one instance survives recompositions. Its HTTP source follows
    // redirects that switch between http and https. It is released both on ON_DESTROY and when the
    // window effect below is disposed.
    val exoPlayer = remember {
        ExoPlayer
            .Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)))
            .build()
    }

    val isOnline by appViewModel.isOnline.collectAsState()
    // Created once per composition and handed to formatUrl every time the stream URL is rebuilt.
    val preferences = remember { Preferences(context) }
    val presentationState = rememberPresentationState(exoPlayer)
    // Kept by PlayerListener on the player; PlayerBoxContent shows its spinner while it is set.
    val isLoading = remember { mutableStateOf(false) }

    // The initializer runs only when no view model exists yet for the current owner. A later
    // recomposition with different channels or a different index reuses the existing instance and
    // ignores the new arguments.
    val playerViewModel: NativePlayerViewModel = viewModel(factory = viewModelFactory {
        initializer { NativePlayerViewModel(appViewModel, mainRepository, channels, index) }
    })

    // The box is focusable so that key events reach it. Events that no focused child consumes
    // arrive at handleKeyEvent, and a true result stops them from propagating further.
    Box(modifier = Modifier
        .fillMaxSize()
        .focusable()
        .onKeyEvent { event -> handleKeyEvent(playerViewModel, event) }) {
        AppScaffold { padding ->
            PlayerScaffoldContent(presentationState, exoPlayer, isLoading, playerViewModel, channels)(padding)
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    val activity = LocalActivity.current
    // All of the window setup (lifecycle observer, keep-screen-on flag, hidden system bars) is
    // skipped when the composition has no activity window.
    activity?.window?.let { window ->
        DisposableEffect(Unit) {
            val lifecycleObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        // Only playWhenReady is cleared, so the loaded media item stays in place
                        // for the resume branch.
                        exoPlayer.playWhenReady = false
                    }
                    // Resuming, unless the user paused playback, jumps to the default position
                    // instead of the spot where playback stopped on pause.
                    Lifecycle.Event.ON_RESUME -> {
                        if (playerViewModel.pausedAt == null) {
                            exoPlayer.playWhenReady = true
                            exoPlayer.seekToDefaultPosition()
                        }
                    }
                    Lifecycle.Event.ON_DESTROY -> {
                        exoPlayer.release()
                    }
                    else -> Unit
                }
            }
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            // With this behaviour a swipe from the screen edge brings the bars back for a while,
            // after which they hide again.
            windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)

                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                // Shows the system bars again so that screens composed after this one get them
                // back.
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars())

                exoPlayer.release()
            }
        }
    }

    // Keyed on the remembered player, so the listener is added once and removed when the screen
    // leaves composition.
    DisposableEffect(exoPlayer) {
        val listener = PlayerListener(isLoading, context)
        exoPlayer.addListener(listener)

        onDispose {
            exoPlayer.removeListener(listener)
        }
    }

    // Restarts whenever connectivity, the time offset, the pause moment or the channel's URL changes,
    // so each of these rebuilds the stream URL; a refresh with new programmes keeps the stream.
    LaunchedEffect(isOnline, playerViewModel.offsetSeconds, playerViewModel.pausedAt, playerViewModel.channel?.url) {
        // Pausing keeps the current media item. Because pausedAt is one of the keys, clearing it
        // on resume re-runs this block, which then builds a fresh URL and reloads the stream
        // instead of continuing from the buffer.
        if (playerViewModel.pausedAt != null) exoPlayer.pause()
        else if (isOnline) {
            // A null URL means there is nothing to play for the current channel and state, so
            // playback is stopped.
            val url = playerViewModel.formatUrl(preferences, playerViewModel.channel?.url)
            if (url == null) exoPlayer.stop()
            else {
                val mediaItem = MediaItem.fromUri(url)

                // The new item replaces whatever was playing. prepare starts loading it, and
                // playWhenReady makes playback start as soon as enough is buffered.
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.playWhenReady = true
                exoPlayer.prepare()
            }
        }
    }
}

/**
 * Draws the overlay for the current view-model state. It works out which programme is on screen,
 * places play/pause with the previous/next buttons, a title bar, an online/archive indicator and a
 * programme list. It also owns the open/closed state of the bottom channel strip.
 */
@Composable
fun Controls(playerViewModel: NativePlayerViewModel, paddingValues: PaddingValues, channels: List<PlayerPlaylistItem>, surfaceHeight: Int) {
    val layoutDirection = LocalLayoutDirection.current
    val paddingStart = paddingValues.calculateStartPadding(layoutDirection)
    val paddingEnd = paddingValues.calculateEndPadding(layoutDirection)
    val paddingTop = paddingValues.calculateTopPadding()
    val paddingBottom = paddingValues.calculateBottomPadding()

    val currentChannel = playerViewModel.channel

    val pausedAt = playerViewModel.pausedAt
    // While paused, the clock is frozen at the pause moment, so the programme highlight and the
    // title stop advancing.
    val realTime = if (pausedAt == null) System.currentTimeMillis() else pausedAt
    val offset = playerViewModel.offsetSeconds
    // Moment of the broadcast that is currently on screen
    val watchedAt = realTime + (offset * 1000)
    var programs = emptyList<TvChannel.TvProgram>()
    var currentProgramSelectedIndex = -1
    var prevProgramsCount = 0
    if (currentChannel != null && currentChannel.hasTvProgram) {
        val prevProgramsWithCurrent = currentChannel.pastTvProgram + listOfNotNull(currentChannel.currentTvProgram)
        prevProgramsCount = prevProgramsWithCurrent.size
        programs = prevProgramsWithCurrent + currentChannel.futureTvProgram
        // The loop stops at the first programme that starts after watchedAt, so it relies on
        // programs being sorted by start. Example: starts at 0, 100 and 200 s with watchedAt at
        // 150 s select index 1. The index stays -1 when the list is empty or watchedAt precedes
        // every start.
        for (i in programs.indices) {
            if (programs[i].start.time > watchedAt) break
            currentProgramSelectedIndex = i
        }
    }

    val surfaceHeightDp = with(LocalDensity.current) { surfaceHeight.toDp() }
    // The state object itself is passed to ControlsChannelItem so that channel items can close the
    // strip. channelsShown is only a delegate for local reads and writes.
    val channelsShownState = remember { mutableStateOf(false) }
    var channelsShown by channelsShownState

    Box(modifier = Modifier.fillMaxSize()) {
        // The row stops 48 dp above the bottom, leaving room for the strip trigger. While the
        // channel list is open nothing in the row can take focus, so D-pad moves stay inside the
        // strip.
        Row(modifier = Modifier
            .height(surfaceHeightDp - 48.dp)
            .focusProperties { canFocus = !channelsShown }
        ) {
            Box(modifier = Modifier
                .weight(3f)
                .fillMaxHeight(), contentAlignment = Alignment.Center) {
                // The icon shows the action a press will take: play while paused, pause while
                // playing.
                val (controlIconSlot, controlIconDescription) = if (playerViewModel.pausedAt != null) {
                    R.drawable.ic_play to "Продолжить"
                } else {
                    R.drawable.ic_pause to "Поставить на паузу"
                }
                val actionButtonModifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color.Black.copy(alpha = 0.5F))
                val actionFocusRequester = remember { FocusRequester() }
                AppIconButton(onClick = playerViewModel::playPause, icon = controlIconSlot, contentDescription = controlIconDescription, modifier = actionButtonModifier
                    .focusRequester(actionFocusRequester)
                    .size(64.dp), iconSize = 48.dp)

                // This also runs on first composition, so focus starts on the play/pause button
                // and returns there each time the channel list closes.
                LaunchedEffect(channelsShown) {
                    if (!channelsShown) {
                        actionFocusRequester.requestFocus()
                    }
                }

                if (playerViewModel.showPrevious) {
                    // The side buttons share the centre alignment with the 64 dp main button. The
                    // 144 dp start or end padding pushes each one out to its side of it.
                    AppIconButton(onClick = playerViewModel::playPrevious, icon = R.drawable.ic_play_previous, contentDescription = "Предыдущий канал", modifier = Modifier
                        .padding(end = 144.dp)
                        .then(actionButtonModifier), iconSize = 32.dp)
                }

                if (playerViewModel.showNext) {
                    AppIconButton(onClick = playerViewModel::playNext, icon = R.drawable.ic_play_next, contentDescription = "Следующий канал", modifier = Modifier
                        .padding(start = 144.dp)
                        .then(actionButtonModifier), iconSize = 32.dp)
                }

                // When a programme column sits to the right, the title needs only 8 dp of end
                // padding. Otherwise it takes the system end inset.
                val channelNameEndPadding = if (currentChannel != null && currentChannel.hasTvProgram) 8.dp else paddingEnd
                val streamName = currentChannel?.name
                if (streamName != null) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .background(Color.Black.copy(alpha = 0.5F))
                            .padding(paddingStart, paddingTop, channelNameEndPadding, 8.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val currentProgram = programs.getOrNull(currentProgramSelectedIndex)
                        // The programme title is added only while watchedAt is still before its
                        // stop. In a gap between programmes only the channel name is shown.
                        val text = if (currentProgram != null && watchedAt <= currentProgram.stop.time)
                            "$streamName — ${currentProgram.title}" else streamName
                        Text(
                            text = text,
                            color = Color.White,
                            fontSize = 18.sp,
                            fontFamily = fontMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }

                Column(modifier = Modifier
                    .align(Alignment.BottomStart)
                    .background(Color.Black.copy(alpha = 0.5F))
                    .padding(paddingStart, 8.dp, channelNameEndPadding, paddingBottom)
                    .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (currentChannel != null && currentChannel.canRewind) {
                        Row(modifier = Modifier.clickable(onClick = playerViewModel::playOrOnline), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            val currentPausedAt = playerViewModel.pausedAt
                            // There are three cases. Not paused with an offset of at least 0 shows
                            // a green "Онлайн". Not paused but behind live shows the formatted
                            // offset in red. Paused shows "Пауза: " with the date of the frame
                            // that was on screen, for example a pause at T with offset -600 shows
                            // T minus ten minutes.
                            val (text, color) = if (playerViewModel.offsetSeconds >= 0 && currentPausedAt == null)
                                "Онлайн" to Color.Green else
                                (if (currentPausedAt == null) Utils.formatTime(playerViewModel.offsetSeconds) else "Пауза: " + Utils.formatDate(Date(currentPausedAt + playerViewModel.offsetSeconds * 1000L), true)) to Color.Red
                            Spacer(modifier = Modifier
                                .size(16.dp)
                                .clip(RoundedCornerShape(percent = 50))
                                .background(color)
                            )
                            Text(text = text, color = Color.White, fontSize = 18.sp, fontFamily = fontMedium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        }
                    }
                }
            }

            if (currentChannel != null && programs.isNotEmpty()) {
                // These initial values apply only when the state is first created. A later change
                // of the current programme does not scroll the list by itself.
                val programsState = rememberLazyListState(
                    initialFirstVisibleItemIndex = max(currentProgramSelectedIndex, 0),
                    initialFirstVisibleItemScrollOffset = -surfaceHeight / 3
                )
                val programSpacing = 4.dp
                LazyColumn(
                    modifier = Modifier
                        .weight(2f)
                        .background(Color.Black.copy(alpha = 0.5F))
                        .fillMaxHeight(),
                    state = programsState,
                    contentPadding = PaddingValues(8.dp, paddingTop, paddingEnd, paddingBottom),
                    verticalArrangement = Arrangement.spacedBy(programSpacing, Alignment.CenterVertically)
                ) {
                    itemsIndexed(programs) { index, program ->
                        val isCurrentProgram = index == currentProgramSelectedIndex
                        // Only past and current programs can be watched from the archive
                        val isAvailable = index < prevProgramsCount
                        Text(
                            text = program.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = isAvailable) {
                                    // The jump is given in seconds relative to the frame on
                                    // screen. A programme starting at 10:00:00 while watchedAt is
                                    // 10:25:00 passes -1500.
                                    playerViewModel.rewind(((program.start.time - watchedAt) / 1000).toInt())
                                }
                                .padding(vertical = programSpacing),
                            color = when {
                                isCurrentProgram -> Color.White
                                isAvailable -> Color.LightGray
                                else -> Color.Gray
                            },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // Each time a scroll of the programme list starts, showControls is called again.
                LaunchedEffect(programsState) {
                    snapshotFlow { programsState.isScrollInProgress }
                        .collect { scrolling -> if (scrolling) playerViewModel.showControls() }
                }
            }
        }

        // The strip opens at the view model's cursor channel, but only on first creation; later
        // positioning is done by the effect below.
        val channelsState = rememberLazyListState(
            initialFirstVisibleItemIndex = playerViewModel.cursor
        )
        // When hidden, the strip sits 80 dp lower and the 48 dp trigger bar covers its bottom.
        // Opening slides it up to 0 over 50 ms.
        val channelsOffset by animateDpAsState(if (!channelsShown) 80.dp else 0.dp, animationSpec = tween(50))
        val channelFocusRequester = remember { FocusRequester() }
        AnimatedVisibility(
            channelsShown,
            enter = fadeIn(tween(50)),
            exit = fadeOut(tween(50))
        ) {
            // This full-screen layer exists only while the list is open. A tap anywhere outside
            // the strip closes it, and receiving focus refreshes the controls.
            Box(modifier = Modifier
                .fillMaxSize()
                .focusRequester(channelFocusRequester)
                .onFocusChanged { if (it.hasFocus) playerViewModel.showControls() }
                .clickable { channelsShown = false })
        }

        Column(modifier = Modifier
            .offset(y = channelsOffset)
            .height(128.dp)
            .align(Alignment.BottomStart)
            .padding(paddingStart, 0.dp, paddingEnd, paddingBottom)) {
            val currentChannelFocusRequester = remember { FocusRequester() }
            LazyRow(modifier = Modifier.height(112.dp), state = channelsState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                itemsIndexed(channels) { index, _ ->
                    // Choosing a channel switches the player to it.
                    ControlsChannelItem(channels, playerViewModel, currentChannelFocusRequester, channelFocusRequester, channelsShownState)(this, index)
                }
            }

            val density = LocalDensity.current
            // Opening moves focus to the current channel's item. Closing scrolls the strip back to
            // the cursor channel, so the next opening starts there rather than where the user left
            // it.
            LaunchedEffect(channelsShown) {
                if (channelsShown) {
                    currentChannelFocusRequester.requestFocus()
                } else {
                    channelsState.scrollToItem(playerViewModel.cursor, -density.run { 64.dp.toPx() }.roundToInt())
                }
            }

            // Back closes the channel list only while it is open; otherwise this handler is
            // disabled and back goes elsewhere.
            BackHandler(channelsShown) {
                channelsShown = false
            }

            LaunchedEffect(channelsState) {
                snapshotFlow { channelsState.isScrollInProgress }
                    .collect { scrolling -> if (scrolling) playerViewModel.showControls() }
            }
        }

        // The bar along the bottom edge opens the channel list in three ways: it gains focus (for
        // example by D-pad down from the row above), it is tapped, or it is dragged upward.
        AnimatedVisibility(!channelsShown, Modifier.align(Alignment.BottomStart), enter = fadeIn(tween(50)), exit = fadeOut(tween(50))) {
            Spacer(modifier = Modifier
                .height(48.dp + paddingBottom)
                .background(Color.Black.copy(alpha = 0.5F))
                .fillMaxWidth()
                .onFocusChanged {
                    if (it.hasFocus) {
                        channelsShown = true
                        playerViewModel.showControls()
                    }
                }
                .clickable {
                    channelsShown = true
                    playerViewModel.showControls()
                }
                .pointerInput(Unit) {
                    // Swiping up opens the channel list
                    detectVerticalDragGestures { _, dragAmount ->
                        if (dragAmount < 0) {
                            channelsShown = true
                            playerViewModel.showControls()
                        }
                    }
                })
        }
    }
}

/**
 * Returns true when the key is consumed. While the controls are visible every key only refreshes
 * them and returns false, so focused overlay elements and later handlers still handle it.
 */
private fun handleKeyEvent(viewModel: NativePlayerViewModel, event: KeyEvent): Boolean {
    if (viewModel.isControlsShown) {
        viewModel.showControls()
        return false
    }
    when (event.key) {
        // The toggle happens on key up. Key down is consumed without action, so one press toggles
        // exactly once.
        Key.Spacebar, Key.DirectionCenter,  Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause -> {
            if (event.type == KeyEventType.KeyDown) return true
            viewModel.playPause()
        }
        Key.DirectionUp, Key.I -> {
            if (event.type == KeyEventType.KeyDown) return true
            viewModel.showControls()
        }
        // No event type is checked here, so playOrOnline is called for key down and for key up
        // alike.
        Key.DirectionDown, Key.K, Key.Menu      -> viewModel.playOrOnline()
        // The seek happens on key down, so holding the key seeks back 20 s for each repeated down
        // event. Key up is consumed without action.
        Key.DirectionLeft, Key.J, Key.MediaRewind        -> {
            if (event.type == KeyEventType.KeyUp) return true
            viewModel.rewind(-20)
        }
        Key.DirectionRight, Key.L, Key.MediaFastForward  -> {
            if (event.type == KeyEventType.KeyUp) return true
            viewModel.rewind(20)
        }
        else -> return false
    }
    return true
}
