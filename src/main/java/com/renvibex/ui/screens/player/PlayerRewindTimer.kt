/*
 * Schedules the hiding of the rewind icon. showRewindIcon holds a non-zero value while the icon is
 * visible, and timerJob holds the pending hide job so that a newer rewind can replace it.
 */
package com.renvibex.ui.screens.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Restarts the timer that hides the rewind icon 250 ms after the last rewind.
internal class PlayerRewindTimer(
    private val showRewindIcon: MutableLongState,
    private val timerJob: MutableState<Job?>,
    private val scope: CoroutineScope
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        // A value of 0 means no icon is shown, so nothing is scheduled. The job is launched in the
        // stored scope rather than the receiver, so it keeps running after this call returns.
        if (showRewindIcon.longValue != 0L) {
            timerJob.value?.cancel()
            timerJob.value = scope.launch {
                delay(250L)
                showRewindIcon.longValue = 0L
                timerJob.value = null
            }
        }
    }
}
