/*
 * Hides the rewind icon 250 ms after the most recent change by resetting showRewindIcon to 0. Each
 * call restarts the countdown.
 */
package com.renvibex.ui.screens.nativeplayer

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RewindIconTimer(
    private val showRewindIcon: MutableLongState,
    private val timerJob: MutableState<Job?>,
    private val scope: CoroutineScope,
) {

    fun onRewindIconChanged() {
        // Zero means hidden, so the reset to 0 does not start another timer.
        if (showRewindIcon.value != 0L) {
            // Cancelling the pending job keeps the icon up through rapid repeated seeks until 250
            // ms after the last one.
            timerJob.value?.cancel()

            timerJob.value = scope.launch {
                delay(250)
                showRewindIcon.value = 0
                timerJob.value = null
            }
        }
    }

}
