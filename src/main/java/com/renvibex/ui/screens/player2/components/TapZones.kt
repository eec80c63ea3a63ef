/*
 * Splits the player area into left and right halves that react to taps. A double tap seeks
 * backward or forward through playerFormat.rewind and writes the current time into the matching
 * caller-owned MutableLongState. A single tap asks the view model to show controls. Each half
 * watches its own state: a nonzero value fades its rewind icon in, and a coroutine started after
 * each change resets the value to zero 250 ms later, so the icon fades out.
 */
package com.renvibex.ui.screens.player2.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.renvibex.R
import com.renvibex.ui.screens.player2.Player2ViewModel
import com.renvibex.ui.screens.player2.playerFormat.PlayerFormat

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * In both MutableLongState parameters, zero means the icon is hidden and any other value shows it.
 */
@Composable
fun TapZones(
    viewModel: Player2ViewModel,
    playerFormat: PlayerFormat,
    paddingValues: PaddingValues,
    showRewindIconBackward: MutableLongState,
    showRewindIconForward: MutableLongState
) {
    // The reset jobs run in this composition-scoped scope rather than the effect's own scope, so
    // restarting the effect on a new key does not cancel them; only the explicit cancel below
    // does.
    val scope = rememberCoroutineScope()
    // Две зоны (лево/право): двойной тап мотает -10s/+10s и показывает
    // соответствующую иконку, одиночный тап показывает контролы.
    Row(
        modifier = Modifier.padding(paddingValues),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The Row places children in array order, so false becomes the left, backward half and
        // true the right, forward half.
        for (isRightSide in arrayOf(false, true)) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .pointerInput(Unit) {
                        // The empty onLongPress still claims long presses, so holding a finger
                        // does not also count as a tap that shows controls.
                        detectTapGestures(
                            onDoubleTap = {
                                if (isRightSide) {
                                    playerFormat.rewind(10)
                                    // A timestamp rather than a flag changes the value on every
                                    // double tap. For example, taps at 1000 and 1100 ms restart
                                    // the effect, and the icon clears at 1350 instead of 1250.
                                    showRewindIconForward.longValue = System.currentTimeMillis()
                                } else {
                                    playerFormat.rewind(-10)
                                    showRewindIconBackward.longValue = System.currentTimeMillis()
                                }
                            },
                            onLongPress = { },
                            onTap = {
                                viewModel.showControls()
                            }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                val state: MutableLongState = if (isRightSide) {
                    showRewindIconForward
                } else {
                    showRewindIconBackward
                }

                // The fully qualified name selects the plain overload instead of the RowScope
                // extension that the enclosing Row would otherwise supply.
                androidx.compose.animation.AnimatedVisibility(
                    visible = state.longValue != 0L,
                    enter = fadeIn(tween(50)),
                    exit = fadeOut(tween(200))
                ) {
                    Icon(
                        painter = painterResource(
                            id = if (isRightSide)
                                R.drawable.ic_rewind_forward
                            else
                                R.drawable.ic_rewind_back
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = MaterialTheme.colorScheme.onBackground
                    )
                }

                // Holds this half's pending reset so that a newer stamp can cancel it.
                val timerJob = remember { mutableStateOf<Job?>(null) }

                LaunchedEffect(state.longValue) {
                    if (state.longValue != 0L) {
                        timerJob.value?.cancel()
                        timerJob.value = scope.launch {
                            delay(250)
                            state.longValue = 0L
                            // Clearing the reference leaves the next effect nothing stale to
                            // cancel.
                            timerJob.value = null
                        }
                    }
                }
            }
        }
    }
}
