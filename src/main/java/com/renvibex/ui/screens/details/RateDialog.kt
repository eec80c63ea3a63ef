/*
 * Shows a dialog with ten icons for picking a rating from 1 to 10 and reports the result through
 * onClose. Clicking icon i stores i in rating, and every icon up to that number is shown as on.
 * Cancel and outside dismissal both report null. Confirm reports the rating but stays disabled
 * until something is picked. When the dialog first appears, focus moves to the first icon.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.renvibex.R
import com.renvibex.ui.components.AppIconButton

@Composable
fun RateDialog(onClose: (rate: Int?) -> Unit) {
    val focus = remember { FocusRequester() }

    // Zero means nothing is picked yet; any click sets a value from 1 to 10.
    var rating by remember { mutableIntStateOf(0) }

    AlertDialog(
        title = { Text(stringResource(R.string.rate_title)) },
        text = {
            Row(verticalAlignment = Alignment.Top) {
                for (i in 1..10) {
                    AppIconButton(
                        onClick = { rating = i },
                        icon = if (rating < i) R.drawable.ic_favorite_off else R.drawable.ic_favorite_on,
                        contentDescription = i.toString(),
                        modifier = Modifier
                            .then(if (i == 1) Modifier.focusRequester(focus) else Modifier)
                            .weight(1f)
                            .semantics { selected = i == rating }
                    )
                }
            }
        },
        confirmButton = {
            Row(verticalAlignment = Alignment.Top) {
                TextButton(onClick = { onClose(null) }) {
                    Text(stringResource(R.string.cancel))
                }
                // Because of the enabled guard, confirm never passes 0 to onClose.
                TextButton(
                    onClick = { onClose(rating) },
                    enabled = rating > 0
                ) {
                    Text(stringResource(R.string.rate))
                }
            }
        },
        onDismissRequest = { onClose(null) },
    )

    // Runs once when the dialog enters composition, after the requester has been attached.
    LaunchedEffect(Unit) {
        focus.requestFocus()
    }
}
