/*
 * Shows an update dialog with the result's changelog, if any, and Cancel, optional Skip and
 * Download buttons. The user's choice goes to onClose, whose flag is true only for Download.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import com.renvibex.R
import com.renvibex.dto.UpdateCheckResult

@Composable
fun UpdateDialog(result: UpdateCheckResult, onClose: (confirm: Boolean) -> Unit, onSkip: (() -> Unit)? = null) {
    // Remembered so one requester lasts across recompositions and stays attached to the buttons
    // when the effect below asks for focus.
    val focusRequester = remember { FocusRequester() }

    // Dismissing the dialog without a button is reported like Cancel, as onClose(false).
    AlertDialog(
        onDismissRequest = { onClose(false) },
        confirmButton = {
            Row ( verticalAlignment = Alignment.Top) {
                TextButton(onClick = { onClose(false) }, modifier = Modifier.focusRequester(focusRequester)) {
                    Text(stringResource(R.string.button_cancel))
                }
                if (onSkip != null) {
                    // Closes with false first, then calls onSkip, so the caller sees a declined
                    // close followed by the skip.
                    TextButton( { onClose(false); onSkip() }, modifier = Modifier.focusRequester(focusRequester)) { Text(stringResource(R.string.button_skip)) }
                }
                TextButton(onClick = { onClose(true) }, modifier = Modifier.focusRequester(focusRequester)) {
                    Text(stringResource(R.string.button_download))
                }
            }
        },
        title = { Text(stringResource(R.string.dialog_title_update_title)) },
        text = { result.changelog?.let { Text(it) } }
    )

    // Keyed on Unit, so focus is requested once, after the first composition has attached the
    // requester.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
