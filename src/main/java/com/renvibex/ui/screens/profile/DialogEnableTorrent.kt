/*
 * Shows a modal dialog that asks the user to enable the torrent client and shows a liability
 * disclaimer, then reports the choice once through onClose. Confirming passes true, while
 * cancelling or dismissing passes false. The dialog's width comes from the wide flag, and the
 * confirm button asks for focus when the dialog first appears.
 */
package com.renvibex.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

import com.renvibex.ui.components.AppTextButton

@Composable
fun DialogEnableTorrent(wide: Boolean, onClose: (enabled: Boolean) -> Unit) {
    // The padding and fillMaxWidth chain belongs only to the else branch, so wide=true gives a
    // fixed 400dp with no horizontal padding, and wide=false gives full width inset by 12dp on
    // each side.
    val dialogModifier = if (wide) Modifier.width(400.dp) else Modifier
        .padding(horizontal = 12.dp)
        .fillMaxWidth()
    val focusRequester = remember { FocusRequester() }

    BasicAlertDialog(
        onDismissRequest = { onClose(false) },
        modifier = dialogModifier.background(MaterialTheme.colorScheme.background, shape = MaterialTheme.shapes.medium),
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Text(
                text = "Разрешить торрент-клиент?",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(20.dp))
            Text(
                text = "Авторы приложения не несут ответственности за законность материалов и за любые возможные последствия использования торрент-клиента. Используйте торрент-клиент только на ваш страх и риск",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium
            )

            Row(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top) {
                AppTextButton(
                    text = "Отмена",
                    onClick = { onClose(false) }
                )
                Spacer(Modifier.width(12.dp))
                AppTextButton(
                    text = "Разрешить",
                    onClick = { onClose(true) },
                    modifier = Modifier.focusRequester(focusRequester)
                )
            }
        }

    }

    // Keyed on Unit, this runs once each time the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
