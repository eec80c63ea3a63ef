/*
 * Shows a modal dialog telling the user that featureName needs a signed-in account, and reports
 * the choice through onClose. The sign-in button passes true; the cancel button and any dismissal
 * pass false. The sign-in button takes focus once when the dialog first appears, so a keyboard
 * confirm acts on it.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuggestLoginDialog(
    wide: Boolean,
    featureName: String,
    onClose: (Boolean) -> Unit,
) {

    // Remembered across recompositions so that the LaunchedEffect and the sign-in button's
    // modifier refer to the same requester.
    val focusRequester = remember { FocusRequester() }
    // Wide layouts get a fixed 400dp width; otherwise the dialog fills the width minus 12dp on
    // each side. Either size takes effect only because usePlatformDefaultWidth is set to false
    // below.
    val modifier = (if (wide) Modifier.width(400.dp) else Modifier.padding(horizontal = 12.dp).fillMaxWidth())

    // Keyed on Unit, so focus is requested once on entering composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // A back press or a tap outside the dialog reports false, exactly like the cancel button.
    BasicAlertDialog(
        onDismissRequest = { onClose(false) },
        modifier = modifier.background(
            MaterialTheme.colorScheme.background,
            MaterialTheme.shapes.medium
        ), properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 20.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title reads "Error"; the body text below names the feature that needs a sign-in.
            Text("Ошибка", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleMedium)
            Text(
                "Чтобы использовать $featureName, необходимо войти в свой аккаунт",
                modifier = Modifier.padding(top = 16.dp),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium
            )
            Row(
                modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                AppTextButton(
                    "Отмена",
                    onClick = { onClose(false) },
                )
                Spacer(Modifier.width(12.dp))
                // This button is the only path that passes true, meaning the user chose to sign
                // in.
                AppTextButton(
                    "Войти",
                    modifier = Modifier.focusRequester(focusRequester),
                    onClick = { onClose(true) },
                )
            }
        }
    }
}
