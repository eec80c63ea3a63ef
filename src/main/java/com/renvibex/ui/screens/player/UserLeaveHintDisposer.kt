/*
 * Removes the user-leave-hint listener from the activity when the owning DisposableEffect is
 * disposed, so onUserLeaveBehavior stops running once the screen is left.
 */
package com.renvibex.ui.screens.player

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult

class UserLeaveHintDisposer(
    private val activity: ComponentActivity,
    private val onUserLeaveBehavior: Runnable
) : DisposableEffectResult {
    override fun dispose() {
        activity.removeOnUserLeaveHintListener(onUserLeaveBehavior)
    }
}
