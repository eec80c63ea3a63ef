/*
 * Shows a modal alert with a fixed title, the given text and one acknowledge button at the end of
 * the row. The caller's onClose runs both on dismiss requests, such as back presses or outside
 * taps, and on the button, so the caller decides when the dialog leaves composition. Focus moves
 * to the button once, when the dialog first appears.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

@Composable
fun AppMessageDialog(text: String, wide: Boolean, onClose: () -> Unit) {
    // When wide, the dialog is a fixed 400 dp wide. Otherwise it fills the width minus 12 dp on
    // each side. The platform width is turned off below so these sizes apply.
    val modifier = if (wide) Modifier.width(400.dp)
    else Modifier
        .padding(horizontal = 12.dp)
        .fillMaxWidth()
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, this runs once per entry into composition, so recompositions do not pull
    // focus back. It relies on the focusRequester modifier being attached to the button below.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    BasicAlertDialog(
        onDismissRequest = onClose,
        modifier = modifier.background(MaterialTheme.colorScheme.background, MaterialTheme.shapes.medium),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
    ) {
        Column(Modifier.padding(vertical = 20.dp, horizontal = 16.dp).fillMaxWidth()) {
            Text(
                text = "Внимание!",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = text,
                Modifier.padding(top = 16.dp),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium
            )
            Row(
                Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Uses the same onClose as dismissal, so closing by button or by back press takes
                // one path.
                AppTextButton(text = "Понятно", onClick = onClose, modifier = Modifier.focusRequester(focusRequester))
            }
        }
    }
}
