/*
 * Shows the selected TV server's name in a full-width button, and pressing it sets the shared
 * showDialogId state to 3.
 */
package com.renvibex.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvibex.dto.TvServer
import com.renvibex.ui.components.AppWideButton

internal class ProfileWideButton(
    private val showDialogId: MutableState<Int>,
    private val tvServerState: MutableState<TvServer?>
) {
    @Composable
    operator fun invoke() {
        // The lambda is keyed on the dialog state, so the same instance is reused across
        // recompositions.
        val onClick = remember(showDialogId) { { showDialogId.value = 3 } }
        AppWideButton(
            onClick = onClick,
            content = {
                val tvServer = tvServerState.value
                val name = tvServer?.name ?: "???"
                Text(text = name, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), textAlign = TextAlign.Center)
            }
        )
    }
}
