/*
 * Shows a small modal dialog, 64 dp square on a rounded background, holding AppProgressBar; it
 * stays until the caller stops composing it.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

@Composable
fun AppLoadingDialog() {
    // Dismiss requests are ignored, so back presses and outside taps cannot close it.
    BasicAlertDialog(
        onDismissRequest = {},
        modifier = Modifier
            .size(64.dp)
            .background(MaterialTheme.colorScheme.background, MaterialTheme.shapes.large),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
    ) {
        AppProgressBar()
    }
}
