/*
 * Undoes the player's window and picture-in-picture setup when the player's DisposableEffect is
 * disposed. It shows the system bars again if the player hid them. On Android 12 and later it also
 * turns off automatic entry into picture-in-picture.
 */
package com.renvibex.ui.screens.player

import android.app.PictureInPictureParams
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class PlayerLeaveCleanup(
    private val windowInsetsController: WindowInsetsControllerCompat,
    private val activity: ComponentActivity,
    private val isSystemBarShowed: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Restore the system bars hidden by the player.
        if (!isSystemBarShowed.value) {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
            windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        }
        // setAutoEnterEnabled exists only from API 31 (S), so older devices skip this step and
        // keep their current params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val builder = PictureInPictureParams.Builder()
            builder.setAutoEnterEnabled(false)
            activity.setPictureInPictureParams(builder.build())
        }
    }
}
