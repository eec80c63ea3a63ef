/*
 * Builds the native player screen by emitting three pieces in order: a black Scaffold holding the
 * video box, a row of two equal tap zones for seeking, and a full-size box holding the controls.
 * Each tap zone reads its own long state from the view model. A nonzero value fades a rewind icon
 * in, and each change of that value relaunches a timer. The controls box writes its measured
 * height into a remembered int state, and that height is passed to Controls.
 */
package com.renvibex.ui.screens.nativeplayer

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.input.pointer.pointerInput
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.state.PresentationState

import com.renvibex.dto.PlayerPlaylistItem

import kotlinx.coroutines.Job

/**
 * Основной скоуп Scaffold для нативного плеера [NativePlayerScreen].
 */
internal class PlayerScaffoldContent(
    private val presentationState: PresentationState,
    private val player: ExoPlayer,
    private val isLoading: MutableState<Boolean>,
    private val viewModel: NativePlayerViewModel,
    private val channels: List<PlayerPlaylistItem>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The inner Scaffold's own padding goes to the video box, while the paddingValues argument
        // goes only to Controls.
        Scaffold(
            containerColor = Color.Black,
            contentWindowInsets = WindowInsets.safeDrawing,
            content = { PlayerBoxContent(presentationState, player, isLoading)(it) }
        )
        // Зоны нажатия для перемотки назад и вперёд
        Row {
            val coroutineScope = rememberCoroutineScope()
            // false builds the left zone for seeking back and true builds the right zone for
            // forward. With weight(1f), each zone takes half the row width.
            for (isForward in arrayOf(false, true)) {
                // The handler is remembered under viewModel and isForward, so each zone keeps one
                // handler instance across recompositions.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .pointerInput(Unit, remember(viewModel, isForward) { SeekTapHandler(viewModel, isForward) }),
                    contentAlignment = Alignment.Center
                ) {
                    // объект, подписанный на переменную для анимации иконок
                    val showRewindIconState = when (isForward) {
                        true -> viewModel.showRewindIconForward
                        false -> viewModel.showRewindIconBack
                    }
                    // The icon shows whenever the value is nonzero. It fades in over 50 ms and
                    // fades out over 200 ms.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = showRewindIconState.longValue != 0L,
                        enter = fadeIn(
                            animationSpec = tween(durationMillis = 50),
                            initialAlpha = 0f
                        ),
                        exit = fadeOut(
                            animationSpec = tween(durationMillis = 200),
                            targetAlpha = 0f
                        )
                    ) {
                        RewindIconContent(isForward)(this)
                    }
                    // The job holder is remembered for each zone, so it survives recomposition. It
                    // is handed to every new RewindIconTimer together with the row's coroutine
                    // scope.
                    val job = remember { mutableStateOf<Job?>(null) }
                    // The effect restarts only when the long value changes, so writing the same
                    // value again does not relaunch the timer.
                    LaunchedEffect(showRewindIconState.longValue) {
                        RewindIconTimer(
                            showRewindIconState,
                            job,
                            coroutineScope
                        ).onRewindIconChanged()
                    }
                }
            }
        }
        // The height starts at 0, so Controls gets 0 until the first layout pass reports a size.
        val heightMutableIntState = remember { mutableIntStateOf(0) }
        // Оболочка для отслеживания высоты ребенка
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                    heightMutableIntState.writeHeight(coordinates.size.height)
                },
            contentAlignment = Alignment.TopStart
        ) {
            if (viewModel.isControlsShown) {
                Controls(viewModel, paddingValues, channels, heightMutableIntState.height)
                // The back handler exists only while the controls are shown. At that time a back
                // press hides the controls instead of leaving the screen.
                BackHandler {
                    viewModel.hideControls()
                }
            }
        }
    }

    /**
     * Together with the height getter below, this gives a named read and write for the stored
     * pixel height.
     */
    private fun MutableIntState.writeHeight(h: Int) {
        intValue = h
    }

    private val MutableIntState.height: Int
        get() = intValue

}
