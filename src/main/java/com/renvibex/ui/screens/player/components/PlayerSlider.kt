/*
 * A seek bar for remote and keyboard control that wraps a Material3 Slider with no thumb and draws
 * its own track. Two saveable flags, focused and active, drive both input and looks. Center, Space
 * or Enter toggles active mode, and only in that mode do Left and Right step the value by
 * keyValueChangeOffset, clamped to 0..maxValue. Back leaves active mode, and a border shows focus,
 * taking the primary color while active.
 */
package com.renvibex.ui.screens.player.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

@Composable
fun PlayerSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    maxValue: Float,
    modifier: Modifier = Modifier,
    secondValue: Float = 0f,
    keyValueChangeOffset: Int = 20
) {
    // Set from hasFocus, so focus on the slider or any child counts, and only used to decide
    // whether the border is drawn.
    val focused = rememberSaveable { mutableStateOf(false) }
    // Saveable so that an ongoing seek mode survives recreation, such as a configuration change.
    val active = rememberSaveable {  mutableStateOf(false) }

    Box(modifier = modifier) {
        val sliderModifier = Modifier
            .onFocusChanged { state ->
                focused.value = state.hasFocus
            }
            .onKeyEvent(
                remember(active, value, keyValueChangeOffset, maxValue, onValueChange, onValueChangeFinished) {
                    // Center/Space/Enter toggles seeking; while active, left/right move the value
                    keyHandler@{ it: KeyEvent ->
                        if (it.type != KeyEventType.KeyDown) {
                            // Non-KeyDown events while inactive stay unhandled, so parents still
                            // see them.
                            if (!active.value) return@keyHandler false
                            else {
                                if (it.key == Key.DirectionLeft || it.key == Key.DirectionRight) {
                                    // Releasing an arrow key ends one step, letting the caller
                                    // commit the seek; every other key-up while active is consumed
                                    // without a callback.
                                    onValueChangeFinished()
                                }

                                return@keyHandler true
                            }
                        }

                        if (it.key in listOf(Key.DirectionCenter, Key.Spacebar, Key.Enter)) {
                            active.value = !active.value
                        } else {
                            if (!active.value) return@keyHandler false
                            else {
                                if (it.key == Key.DirectionLeft) {
                                    // With value 10 and offset 20, max(-10, 0) gives 0, so the
                                    // value never goes below the range start.
                                    onValueChange(max(value - keyValueChangeOffset, 0f))
                                } else if (it.key == Key.DirectionRight) {
                                    // With value 290, offset 20 and maxValue 300, min(310, 300)
                                    // gives 300.
                                    onValueChange(min(value + keyValueChangeOffset, maxValue))
                                }
                            }
                        }

                        // Toggle keys and every KeyDown while active are consumed, so arrow keys
                        // cannot move focus away during a seek.
                        true
                    }
                }
            )

        if (active.value) {
            // Registered only while active, so Back first ends seek mode and otherwise reaches
            // other handlers.
            BackHandler {
                active.value = false
            }
        }

        Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = if (focused.value) {
                // The 3 dp border is white when focused but idle and primary while seeking.
                sliderModifier.border(
                    width = 3.dp,
                    color = if (active.value) MaterialTheme.colorScheme.primary else Color.White
                )
            } else {
                sliderModifier
            },
            onValueChangeFinished = onValueChangeFinished,
            thumb = {},
            valueRange = 0f..maxValue,
            track = { sliderState ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .padding(vertical = 20.dp)
                        .clip(RoundedCornerShape(50))
                        .height(8.dp)
                        .background(Color(0x40FFFFFF)),
                    contentAlignment = Alignment.TopStart
                ) {
                    // An empty range, as before the duration is known, leaves both bars empty.
                    val end = sliderState.valueRange.endInclusive
                    // With an end of 200 and a part of 50, the bar takes 0.25 of the track width.
                    fun fraction(part: Float) = if (end > 0f) part / end else 0f
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth(fraction(secondValue))
                            .fillMaxHeight()
                            .background(Color(0x40FFFFFF))
                    )
                    // Drawn after the secondValue bar, both aligned to TopStart, so the white bar
                    // for the current value lies on top.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth(fraction(sliderState.value))
                            .fillMaxHeight()
                            .background(Color.White)
                    )
                }
            }
        )
    }
}
