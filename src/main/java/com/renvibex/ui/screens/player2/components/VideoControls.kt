/*
 * Renders a seek row inside a RowScope: elapsed time, a slider, and total duration. Player times
 * in ControlsData are copied into local state, and the slider edits that local copy while it is
 * dragged. Only on release is the chosen position passed to setCurrentTime, and
 * toggleControlsHiding is called with true when dragging starts and false on release.
 */
package com.renvibex.ui.screens.player2.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.renvibex.Utils
import com.renvibex.ui.screens.player.components.PlayerSlider
import com.renvibex.ui.screens.player2.ControlsData
import com.renvibex.ui.theme.fontNum

@Composable
fun RowScope.VideoControls(
    controls: ControlsData,
    setCurrentTime: (Long) -> Unit,
    toggleControlsHiding: (Boolean) -> Unit
) {
    Spacer(Modifier)
    val isSliderPressed = remember { mutableStateOf(false) }
    // Seeded once from controls; after that, only the LaunchedEffect or the slider update these
    // values.
    var bufferingTime by remember { mutableLongStateOf(controls.bufferedTimeMs) }
    var currentTime by remember { mutableLongStateOf(controls.currentTimeMs) }

    // Keep the local times in sync with the player unless the user is dragging the slider
    LaunchedEffect(controls.currentTimeMs) {
        // The effect is keyed on currentTimeMs alone, so bufferingTime refreshes only when the
        // playback position changes.
        if (!isSliderPressed.value) {
            bufferingTime = controls.bufferedTimeMs
            currentTime = controls.currentTimeMs
        }
    }

    // An unset duration is shown as Integer.MAX_VALUE seconds
    Text(
        Utils.formatTime((currentTime/1000).toInt(),if (controls.durationMs<=-Long.MAX_VALUE) Integer.MAX_VALUE else (controls.durationMs/1000).toInt()),
        color = Color.White,
        fontSize = 14.sp,
        fontFamily = fontNum
    )
    // The slider maximum is raised to at least currentTime, so a duration of 0 with currentTime
    // 5000 gives a range ending at 5000.
    PlayerSlider(
        currentTime.toFloat(), {
            isSliderPressed.value = true
            toggleControlsHiding(true)
            currentTime = it.toLong()
        }, {
            // Clearing the flag before seeking lets the next position update resync the local
            // times.
            isSliderPressed.value = false
            toggleControlsHiding(false)
            setCurrentTime(currentTime)
        }, controls.durationMs.toFloat().coerceAtLeast(currentTime.toFloat()), Modifier.weight(1f), secondValue = bufferingTime.toFloat(), keyValueChangeOffset = 20000
    )
    Text(
        Utils.formatTime(if (controls.durationMs<=-Long.MAX_VALUE) Integer.MAX_VALUE else (controls.durationMs/1000).toInt()),
        color = Color.White,
        fontSize = 14.sp,
        fontFamily = fontNum
    )
}
