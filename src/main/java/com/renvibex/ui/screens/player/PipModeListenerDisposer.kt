/*
 * Detaches a picture-in-picture mode listener from the activity when the owning Compose
 * DisposableEffect is disposed. The same observer instance that was registered must be passed here
 * for the removal to match.
 */
package com.renvibex.ui.screens.player

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

class PipModeListenerDisposer(
    private val activity: ComponentActivity,
    private val observer: Consumer<PictureInPictureModeChangedInfo>
) : DisposableEffectResult {
    override fun dispose() {
        activity.removeOnPictureInPictureModeChangedListener(observer)
    }
}
