/*
 * Draws the master torrent switch from shared state. Switching on only sets showDialogId to 4 and
 * leaves the state unchanged. Switching off clears the state and the saved preference, then asks
 * TorrentService to stop.
 */
package com.renvibex.ui.screens.profile

import android.content.Context
import android.content.Intent
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.renvibex.Preferences
import com.renvibex.TorrentService

internal class TorrentMainSwitch(
    private val showDialogId: MutableState<Int>,
    private val preferences: Preferences,
    private val context: Context,
    private val torrentMainSwitchEnabled: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val checked = torrentMainSwitchEnabled.value
        val onCheckedChange: (Boolean) -> Unit = remember(showDialogId, preferences, context) {
            { newValue: Boolean ->
                if (newValue) {
                    // The switch stays off here and turns on only when other code sets
                    // torrentMainSwitchEnabled.
                    showDialogId.value = 4
                } else {
                    // Local state and the stored flag are cleared together so they agree, and the
                    // stop is sent as a service start carrying ACTION_STOP.
                    torrentMainSwitchEnabled.value = false
                    preferences.torrentMainSwitchEnabled = false
                    val closeIntent = Intent(context, TorrentService::class.java).apply {
                        action = TorrentService.ACTION_STOP
                    }
                    context.startService(closeIntent)
                }
            }
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
