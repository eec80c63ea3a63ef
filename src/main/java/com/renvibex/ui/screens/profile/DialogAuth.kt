/*
 * Shows a modal dialog for entering an API token and reports the outcome through onClose. The
 * typed text is kept in saveable state and validated only when the confirm button is pressed.
 * Dismissing or cancelling sends null, a blank entry sends null, an entry containing characters
 * outside A-Z and 0-9 sends an empty string, and a valid entry sends the trimmed token. On open,
 * focus goes to the text field, and the keyboard Done action moves focus to the confirm button.
 */
package com.renvibex.ui.screens.profile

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.renvibex.ui.components.AppTextButton
import com.renvibex.ui.components.AppTextField

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogAuth(isWide: Boolean, onClose: (String?) -> Unit) {
    // rememberSaveable keeps the typed token across configuration changes such as rotation, unlike
    // the plain remember used for the focus requesters.
    var inputApiKey by rememberSaveable { mutableStateOf("") }
    // Wide layouts get a fixed 400dp dialog, and narrow ones fill the width minus 12dp on each
    // side. Both sizes take effect only because usePlatformDefaultWidth is false below.
    val modifier = if (isWide) Modifier.width(400.dp)
    else Modifier
        .padding(horizontal = 12.dp)
        .fillMaxWidth()

    // Создаем запросители фокуса
    val inputFocusRequester = remember { FocusRequester() }
    // This requester is attached to the confirm button, so the field's onDone can move focus there
    // without submitting anything.
    val buttonFocusRequester = remember { FocusRequester() }
    // Запрашиваем фокус сразу после отображения диалога
    // LaunchedEffect с ключом Unit сработает один раз при входе в Composition

    LaunchedEffect(Unit) {
        // This works only because the field below carries the focusRequester modifier for this
        // requester.
        inputFocusRequester.requestFocus()
    }

    // A back press or a tap outside the dialog reports null, the same result as Cancel.
    BasicAlertDialog(
        onDismissRequest = { onClose(null) },
        modifier = modifier.background(
            color = MaterialTheme.colorScheme.background,
            shape = MaterialTheme.shapes.medium
        ),
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 20.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Введите API токен",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium
            )
            AppTextField(
                value = inputApiKey,
                onValueChange = { inputApiKey = it },
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .focusRequester(inputFocusRequester),
                label = "API-токен",
                onDone = { buttonFocusRequester.requestFocus() }
            )

            Row(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                AppTextButton("Отмена", {
                    onClose(null)
                })

                Spacer(Modifier.width(12.dp))
                AppTextButton(
                    "Готово",
                    {
                        // Допустимые символы только A-Z и 0-9. Остальное - ошибка (пустое значение)
                        val isAllowed =
                            inputApiKey.trim().all { it.isDigit() || it in 'A'..'Z'} // Latin only
                        // "  AB12 " trims to "AB12" and returns it. "   " trims to empty, and
                        // all() is true on an empty string, so ifEmpty turns it into null. "ab1"
                        // fails the check because lowercase letters are not allowed, and returns
                        // "".
                        val result = if (isAllowed) inputApiKey.trim().ifEmpty { null } else ""

                        // Callers can tell "no token" (null) apart from "rejected token" (empty
                        // string).
                        onClose(result)
                    },
                    Modifier.focusRequester(buttonFocusRequester),
                )
            }
        }
    }
}
