/*
 * Full-screen video player screen that runs a WebView inside a box sized to the view model's
 * chosen aspect ratio. It lays tap zones, playback controls and a menu dialog over that box, and
 * ties the activity's picture-in-picture and system-bar state to playback. PlayerViewModel holds
 * the playback state: the composables read its fields (urlToLoad, activeControlsData, menuData,
 * the rewind durations) and call back into it for user actions. Key events from the focusable
 * outer box go through handleKeyEvent, which maps D-pad and media keys to the same view model
 * actions. When movieUrl is null, the WebView itself is focusable and only a countdown label is
 * drawn over it.
 */
package com.renvibex.ui.screens.player

import android.app.PictureInPictureParams
import android.graphics.Rect
import android.os.Build
import android.util.Rational
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvibex.AppViewModel
import com.renvibex.R
import com.renvibex.Utils
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.appCommonPadding
import com.renvibex.ui.screens.player.components.MenuDialog
import com.renvibex.ui.screens.player.components.PlayerSlider
import com.renvibex.ui.theme.fontMedium
import com.renvibex.ui.theme.fontNum
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Gets the player view model with an exit callback that marks the screen destroyed, shows the
 * system bars again and only then calls onExit.
 */
@Composable
fun PlayerScreen(
    mainRepository: MainRepository,
    appViewModel: AppViewModel,
    movieUrl: String?,
    onExit: () -> Unit = {},
) {
    // Set only by the view model's exit callback and handed to PlayerLeaveCleanup, so the bars are
    // not restored a second time when the composition leaves.
    val destroyed = remember {
        mutableStateOf(false)
    }
    // The cast throws unless the host is a ComponentActivity, which the picture-in-picture and
    // user-leave-hint listener calls below need.
    val activity = LocalActivity.current as ComponentActivity
    // The factory runs only when no PlayerViewModel exists yet for the current owner, so an
    // existing instance keeps the movieUrl and repository it was built with.
    val viewModel: PlayerViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                PlayerViewModel(mainRepository, appViewModel, movieUrl) {
                    destroyed.value = true
                    // Undoes the hiding done by the last DisposableEffect in this function before
                    // control goes back through onExit.
                    activity.window.let {
                        val windowInsetsController =
                            WindowCompat.getInsetsController(it, it.decorView)
                        // Show the system bars
                        windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
                        windowInsetsController.systemBarsBehavior =
                            WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                    }
                    onExit()
                }
            }
        }
    )
    // A state read, so this screen recomposes whenever the activity enters or leaves
    // picture-in-picture; the controls and menu are skipped while it is on.
    val isInPipMode: Boolean = rememberIsInPipMode()

    AppScaffold(containerColor = Color.Black, excludeCommonPadding = true) { contentPadding ->
        val density = LocalDensity.current
        // Each ratios entry's first element is a width/height pair of integers, used both for
        // layout and for the picture-in-picture Rational.
        val aspectRatio = viewModel.ratios[viewModel.currentRatio].first
        // Written from the measured width of the outer box and used to pick the overlay padding
        // through appCommonPadding.
        val isLargeScreen = remember {
            mutableStateOf(false)
        }
        // Keyed on the view model, so onKeyEvent gets the same function instance across
        // recompositions.
        val handleKeyEvent = remember(viewModel) {
            fun(keyEvent: KeyEvent): Boolean {
                return handleKeyEvent(viewModel, keyEvent)
            }
        }
        Box(
            modifier = Modifier.fillMaxSize().focusable()
                .onKeyEvent(handleKeyEvent)
                .onGloballyPositioned { layoutCoordinates ->
                    with(density) {
                        // Widths of 720dp or more count as large; for example, a 1920px-wide box
                        // at density 2.0 is 960dp, so it is large.
                        isLargeScreen.value = layoutCoordinates.size.width.toDp() >= 720.dp
                    }
                }.padding(contentPadding),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier.aspectRatio(aspectRatio.let {
                    // The pair becomes a float width-to-height ratio, so 16 and 9 give about 1.78.
                    it.first.toFloat() / it.second.toFloat()
                }), // Apply the aspect ratio here
                contentAlignment = Alignment.Center // Center the WebView inside the Box
            ) {
                val commonPadding = appCommonPadding(isLargeScreen.value)
                val context = LocalContext.current
                // Last URL handed to the WebView, so update reloads only when viewModel.urlToLoad
                // actually changes.
                var urlToLoad by remember {
                    mutableStateOf<String?>(null)
                }
                AndroidView(
                    modifier = Modifier.onGloballyPositioned { layoutCoordinates ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On every layout pass, the WebView's window bounds become the
                            // picture-in-picture source hint, rounded outward to whole pixels so
                            // the hint covers the whole view.
                            val builder = PictureInPictureParams.Builder()
                                .setSourceRectHint(
                                    layoutCoordinates.boundsInWindow().toAndroidRectF().let { rectF ->
                                        Rect().also { rectF.roundOut(it) }
                                    })
                                .setAspectRatio(Rational(aspectRatio.first, aspectRatio.second))

                            // Auto-enter exists only from Android 12; it is on only while data
                            // reports not paused, and null data gives null == false, which is
                            // false, so it stays off.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                builder.setAutoEnterEnabled(viewModel.data?.paused == false)
                            }

                            // The cast assumes the composable's context is the activity itself.
                            val pipParams = builder.build()
                            (context as ComponentActivity).setPictureInPictureParams(pipParams)
                        }
                    }.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            // The WebView takes focus only when there is no movieUrl; with a movie
                            // it stays unfocusable, leaving key input to the focusable outer box.
                            isFocusable = movieUrl == null
                            isFocusableInTouchMode = movieUrl == null
                            webViewClient = viewModel.getPlayerWebViewClient(context)
                            settings.javaScriptEnabled = true
                            webChromeClient = WebChromeClient()
                            // Lets the loaded page start media playback without a user gesture.
                            settings.mediaPlaybackRequiresUserGesture = false
                            settings.userAgentString = "MDBPlayer/2.5.3"
                            settings.useWideViewPort = true
                            settings.domStorageEnabled = true
                            setInitialScale(100)
                            setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        }
                    }, onRelease = {
                        it.stopLoading()
                        it.loadUrl("about:blank")
                        it.destroy()
                    }, update = { webView ->
                        val newUrl = viewModel.urlToLoad
                        if (newUrl == urlToLoad) {
                            // The early return stops recompositions that leave the URL unchanged
                            // from reloading the page; a null URL loads about:blank instead.
                            return@AndroidView
                        }
                        urlToLoad = newUrl
                        webView.loadUrl(newUrl ?: "about:blank")
                    })

                // With a movie URL the screen shows tap zones and controls; otherwise it shows
                // only the countdown built from adTimeout.
                if (movieUrl != null) {
                    Row {
                        val scope = rememberCoroutineScope()
                        // Two equal-width halves of the row: false is the left, backward zone and
                        // true is the right, forward zone.
                        for (forward in arrayOf(false, true)) {
                            // Each state holds how many milliseconds that side's icon stays
                            // visible; 0 means hidden.
                            val duration =
                                if (forward) viewModel.showRewindIconForward else viewModel.showRewindIconBack
                            // Remembered per loop pass, so each side keeps its own pending hide
                            // job, which the next change can cancel.
                            val hideJob = remember {
                                mutableStateOf<Job?>(null)
                            }

                            Box(
                                modifier = Modifier.fillMaxHeight().weight(1f)
                                    .pointerInput(Unit) {
                                        // A single tap calls showControls; a double tap calls
                                        // rewind with -20 on the left half or 20 on the right.
                                        detectTapGestures(
                                            onTap = { viewModel.showControls() },
                                            onDoubleTap = { viewModel.rewind(if (forward) 20f else -20f) }
                                        )
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // Fades in over 50 ms and out over 200 ms, visible while the
                                // duration is non-zero.
                                androidx.compose.animation.AnimatedVisibility(
                                    visible = duration.longValue != 0L,
                                    enter = fadeIn(animationSpec = tween(50)),
                                    exit = fadeOut(animationSpec = tween(200)),
                                    content = {
                                        Icon(
                                            painter = painterResource(
                                                if (forward) R.drawable.ic_play_next else R.drawable.ic_play_previous
                                            ),
                                            contentDescription = null,
                                            tint = Color.White
                                        )
                                    }
                                )
                                // Keyed on the value, so any change restarts the timer; a repeat
                                // that writes the same non-zero value does not restart it.
                                LaunchedEffect(duration.longValue) {
                                    // Hide the rewind icon once its display time has passed
                                    hideJob.value?.cancel()
                                    if (duration.longValue != 0L) {
                                        // Launched in the remembered scope rather than the
                                        // effect's own, so the stored job is what a later run of
                                        // the effect cancels.
                                        hideJob.value = scope.launch {
                                            delay(duration.longValue)
                                            // Writing 0 hides the icon and reruns the effect,
                                            // which then only cancels the finished job.
                                            duration.longValue = 0L
                                        }
                                    }
                                }
                            }
                        }
                    }
                    val data = viewModel.activeControlsData
                    // Controls appear only outside picture-in-picture and only while the view
                    // model exposes active controls data.
                    if (!isInPipMode && data != null) {
                        Controls(viewModel, data, commonPadding)
                    }
                } else {
                    // Sits in the top-start corner, inset by the same common padding the controls
                    // use, over a half-transparent black background.
                    Text(
                        text = "Начало через ${viewModel.adTimeout} сек…",
                        modifier = Modifier.align(Alignment.TopStart).padding(
                            start = commonPadding.calculateStartPadding(LocalLayoutDirection.current),
                            top = commonPadding.calculateTopPadding()
                        ).background(Color.Black.copy(alpha = 0.5f)).padding(4.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // Drawn outside the aspect-ratio box and skipped in picture-in-picture; dismissing
            // calls hideMenu and choosing an item calls clickMenuItem.
            val menuData = viewModel.menuData
            if (!isInPipMode && menuData != null) {
                MenuDialog(menuData, viewModel::hideMenu) {
                    viewModel.clickMenuItem(it)
                }
            }
        }
    }

    // Entering picture-in-picture when the user leaves the app needs Android 8 or later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Remembered so add and remove get the same Runnable instance; a fresh lambda on each
        // recomposition would never match for removal.
        val hintLambda = remember {
            Runnable {
                // Builds params with nothing set, so this call itself passes no ratio or source
                // hint.
                val pipParams = PictureInPictureParams.Builder().build()
                activity.enterPictureInPictureMode(pipParams)
            }
        }

        // Null data counts as not playing.
        val isPlaying = viewModel.data?.paused == false

        // Reruns each time playback starts or pauses, switching both auto-enter (Android 12 and
        // later) and the user-leave-hint listener.
        LaunchedEffect(isPlaying) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                activity.setPictureInPictureParams(
                    PictureInPictureParams.Builder().setAutoEnterEnabled(isPlaying).build()
                )
            }
            if (isPlaying) {
                // While playing, a user leave hint runs hintLambda and enters picture-in-picture.
                activity.addOnUserLeaveHintListener(hintLambda)
            } else {
                activity.removeOnUserLeaveHintListener(hintLambda)
            }
        }

        // Cleanup on disposal
        DisposableEffect(activity) {
            // Removes the listener when the screen leaves composition or the activity changes, so
            // the leave hint stops entering picture-in-picture once the player is gone.
            onDispose {
                activity.removeOnUserLeaveHintListener(hintLambda)
            }
        }
    }
    // Runs once per activity: hides the status and navigation bars on entry and lets a swipe show
    // them for a moment.
    DisposableEffect(activity) {
        // Hide the system bars
        val windowInsetsController = activity.window.let {
            WindowCompat.getInsetsController(it, it.decorView)
        }
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // The last expression, from PlayerLeaveCleanup, is what this effect returns as its dispose
        // result.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // Restores the bars unless the exit callback already did, and stops automatic
        // picture-in-picture once the player is gone.
        PlayerLeaveCleanup(windowInsetsController, activity, destroyed)
    }
}

/**
 * Draws the play/pause button, with optional previous and next buttons, centered in the parent
 * box, plus a title bar at the top and a seek row at the bottom. All three buttons share the
 * parent's center alignment, so the previous and next buttons are pushed 144dp to either side by
 * padding. Back hides the controls while they are shown.
 */
@Composable
fun BoxScope.Controls(viewModel: PlayerViewModel, data: PlayerData, paddingValues: PaddingValues) {
    // Icon and label follow paused: a paused player offers resume, a playing one offers pause.
    val (playPauseIcon, buttonDesc) = if (data.paused) {
        R.drawable.ic_play to "Продолжить"
    } else {
        R.drawable.ic_pause to "Поставить на паузу"
    }

    // RoundedCornerShape(50) means 50 percent, giving round buttons on a half-transparent
    // background.
    val buttonsModifier =
        Modifier.clip(RoundedCornerShape(50)).background(Color.Black.copy(alpha = 0.5f))

    // Lets the play/pause button take focus when the controls appear, so D-pad navigation starts
    // there.
    val topFocusRequester = remember { FocusRequester() }
    if (data.showPrevious) {
        AppIconButton(
            { viewModel.playPrevious() },
            R.drawable.ic_play_previous,
            "Предыдущий эпизод",
            modifier = Modifier.padding(end = 144.dp).then(buttonsModifier),
            iconSize = 32.dp
        )
    }
    AppIconButton(
        { viewModel.playPause() },
        playPauseIcon,
        buttonDesc,
        modifier = buttonsModifier.focusRequester(topFocusRequester).size(64.dp),
        iconSize = 48.dp
    )
    if (data.showNext) {
        AppIconButton(
            { viewModel.playNext() },
            R.drawable.ic_play_next,
            "Следующий эпизод",
            modifier = Modifier.padding(start = 144.dp).then(buttonsModifier),
            iconSize = 32.dp
        )
    }

    // With Unit as the key, focus is requested once each time Controls enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        topFocusRequester.requestFocus()
    }
    val layoutDirection = LocalLayoutDirection.current
    val startPadding = paddingValues.calculateStartPadding(layoutDirection)
    val endPadding = paddingValues.calculateEndPadding(layoutDirection)

    // The title bar exists only for a non-null title and takes the safe padding on the start, top
    // and end sides.
    data.title?.let { title ->
        val titleModifier = Modifier.align(Alignment.TopStart).background(
            Color.Black.copy(alpha = 0.5f)
        ).padding(
            start = startPadding,
            top = paddingValues.calculateTopPadding(),
            end = endPadding,
            bottom = 8.dp
        ).fillMaxWidth()
        Row(
            modifier = titleModifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 18.sp,
                fontFamily = fontMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    // The bottom bar takes the safe padding on the start, end and bottom sides, mirroring the
    // title bar, which takes it on top.
    val bottomModifier = Modifier.align(Alignment.BottomStart).background(
        Color.Black.copy(alpha = 0.5f)
    ).padding(
        start = startPadding,
        top = 8.dp,
        end = endPadding,
        bottom = paddingValues.calculateBottomPadding()
    ).fillMaxWidth()

    Row(
        modifier = bottomModifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spacer has no size, but spacedBy(8.dp) still adds an 8dp gap after it, before the
        // time text.
        Spacer(modifier = Modifier)

        // Local copy of the shown position: it follows data.currentTime except while the slider is
        // dragged, so playback updates don't move the thumb under the finger.
        val currentTimeFlow = remember {
            mutableFloatStateOf(0f)
        }
        // Runs on each new currentTime; while isSliderPressed the update is dropped and the
        // dragged value stays.
        LaunchedEffect(data.currentTime) {
            if (!viewModel.isSliderPressed) {
                currentTimeFlow.floatValue = data.currentTime
            }
        }
        // Both the position and the duration are cut to whole numbers before formatting.
        Text(
            text = Utils.formatTime(currentTimeFlow.floatValue.toInt(), data.duration.toInt()),
            color = Color.White,
            fontSize = 14.sp,
            fontFamily = fontNum
        )
        // Dragging sets isSliderPressed and moves only the local value; on release the flag clears
        // and setPlayerTime seeks once, to the final value.
        PlayerSlider(
            currentTimeFlow.floatValue, {
                viewModel.isSliderPressed = true
                currentTimeFlow.floatValue = it
            }, {
                viewModel.isSliderPressed = false
                viewModel.setPlayerTime(currentTimeFlow.floatValue)
            }, data.duration, modifier = Modifier.weight(1f)
        )
        Text(
            text = Utils.formatTime(data.duration.toInt()),
            color = Color.White,
            fontSize = 14.sp,
            fontFamily = fontNum
        )
        AppIconButton({ viewModel.showMenu() }, R.drawable.ic_menu, "Меню")
    }

    // While the controls are shown, Back calls hideControls.
    BackHandler {
        viewModel.hideControls()
    }
}

/**
 * Reports whether the activity is in picture-in-picture, starting from its current flag and then
 * following its mode-change listener; below Android 8 it is always false.
 */
@Composable
fun rememberIsInPipMode(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val activity = LocalActivity.current as ComponentActivity
        // Seeded from the activity, so a screen composed while already in picture-in-picture
        // starts with the right value.
        val pipMode = remember { mutableStateOf(activity.isInPictureInPictureMode) }
        // The listener is removed when the activity changes or the caller leaves composition.
        DisposableEffect(activity) {
            val listener = Consumer { info: PictureInPictureModeChangedInfo ->
                pipMode.value = info.isInPictureInPictureMode
            }
            activity.addOnPictureInPictureModeChangedListener(listener)
            onDispose {
                activity.removeOnPictureInPictureModeChangedListener(listener)
            }
        }
        return pipMode.value
    } else {
        return false
    }
}

/**
 * Maps remote and keyboard keys to player actions and returns whether the event was consumed.
 * Play/pause, show-controls and menu keys act on key up and consume key down, so one press acts
 * once. Seek keys act on key down and consume key up, so auto-repeated down events while a key is
 * held seek again each time. For example, pressing L gives a down event (rewind 20) and then an up
 * event that is consumed with no action.
 */
internal fun handleKeyEvent(viewModel: PlayerViewModel, keyEvent: KeyEvent): Boolean {
    // While the menu is open, every key is left to the dialog.
    if (viewModel.menuData != null) {
        return false
    }
    // While the controls are shown, keys go to the focused control
    if (viewModel.isControlsShown()) {
        // Each key still goes through showControls before being left unconsumed.
        viewModel.showControls()
        return false
    }
    when (keyEvent.key) {
        // Center, space and the media play keys all toggle playback and show the controls.
        Key.DirectionCenter, Key.Spacebar, Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause -> {
            if (keyEvent.type == KeyEventType.KeyDown) {
                return true
            }
            viewModel.playPause()
            viewModel.showControls()
        }

        Key.DirectionUp, Key.I -> {
            if (keyEvent.type == KeyEventType.KeyDown) {
                return true
            }
            viewModel.showControls()
        }

        // Down, K and the Menu key open the menu.
        Key.DirectionDown, Key.K, Key.Menu -> {
            if (keyEvent.type == KeyEventType.KeyDown) {
                return true
            }
            viewModel.showMenu()
        }

        Key.DirectionLeft, Key.J, Key.MediaRewind -> {
            if (keyEvent.type == KeyEventType.KeyUp) {
                return true
            }
            viewModel.rewind(-20f)
        }

        Key.DirectionRight, Key.L, Key.MediaFastForward -> {
            if (keyEvent.type == KeyEventType.KeyUp) {
                return true
            }
            viewModel.rewind(20f)
        }

        else -> return false
    }
    // Each key matched above ends here and is consumed.
    return true
}
