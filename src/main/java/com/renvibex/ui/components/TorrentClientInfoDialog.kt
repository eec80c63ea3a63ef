/*
 * Shows a modal dialog with a title, a fixed Russian explanation of running the torrent client
 * automatically or by hand, and a single confirm button. The caller sets the width through the
 * wide flag and owns visibility. Dismissing the dialog and pressing the button both call onClose,
 * so the caller must stop composing this function there. When the dialog first appears, focus
 * moves to the button so a keyboard or remote user can confirm at once.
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
fun TorrentClientInfoDialog(
    wide: Boolean,
    onClose: () -> Unit,
) {
    // A wide layout gets a fixed 400 dp width; otherwise the dialog fills the screen width minus
    // 12 dp on each side.
    val dialogWidthModifier = if (wide) {
        Modifier.width(400.dp)
    } else {
        Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
    }
    // remember keeps one FocusRequester across recompositions, so the requester attached to the
    // button is the same one the effect asks to focus.
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, the effect runs once when the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    BasicAlertDialog(
        onDismissRequest = onClose,
        modifier = dialogWidthModifier
            .background(MaterialTheme.colorScheme.background, MaterialTheme.shapes.medium),
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 20.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Торрент-клиент",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium,
            )
            // trimIndent removes the shared indentation and the blank first and last lines, so the
            // text renders flush left and the inner empty lines stay as paragraph breaks.
            Text(
                text = """
                    Когда торрент-клиент активен, происходит загрузка выбранного контента и раздача скаченного контента другим пользователям
                    
                    По умолчанию, торрент-клиент управляется автоматически, но вы можете также управлять им вручную, например:
                    - Остановить торрент-клиент во время активной загрузки, чтобы поставить её на паузу
                    - Запустить торрент-клиент после завершения загрузки для раздачи скаченного контента, чтобы помочь другим пользователям скачивать его быстрее
                    
                    Вы также можете изменить автоматическое переключение торрент-клиента или полностью запретить торрент-клиент в настройках
                """.trimIndent(),
                modifier = Modifier.padding(top = 16.dp),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // This button carries the requester that the LaunchedEffect focuses.
                AppTextButton(
                    text = "Понятно",
                    onClick = onClose,
                    modifier = Modifier.focusRequester(focusRequester),
                )
            }
        }
    }
}
