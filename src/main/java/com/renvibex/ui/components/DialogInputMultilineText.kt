/*
 * Shows a modal dialog with a title, a multiline text field and two buttons, and hands the trimmed
 * text to onDone or dismisses through onClose. The typed text is kept in saveable state, so it
 * survives configuration changes such as rotation. Focus starts in the field and moves to the
 * second button when the field reports done. The dialog never hides itself: callers own its
 * visibility and react to onClose or onDone.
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

@Composable
fun DialogInputMultilineText(
    fixedWidth: Boolean,
    title: String,
    label: String,
    onClose: () -> Unit,
    onDone: (String) -> Unit
) {
    // Starts empty each time the dialog enters composition.
    var inputComment by rememberSaveable { mutableStateOf("") }
    // Fixed mode pins the dialog to 400dp. Otherwise it spans the window width minus 12dp on each
    // side, which works only because the platform default width is turned off below.
    val modifierBase = if (fixedWidth) {
        Modifier.width(400.dp)
    } else {
        Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
    }

    val inputFocusRequester = remember { FocusRequester() }
    val buttonFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, so focus is requested once when the dialog first appears and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        inputFocusRequester.requestFocus()
    }

    // Without this, the platform's default dialog width would override the width modifiers chosen
    // above.
    val dialogProperties =
        DialogProperties(usePlatformDefaultWidth = false)

    BasicAlertDialog(
        onDismissRequest = onClose,
        modifier = modifierBase.background(
            MaterialTheme.colorScheme.background,
            MaterialTheme.shapes.medium
        ),
        properties = dialogProperties
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 20.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium
            )
            // At most 8 lines are visible. The field's done callback only moves focus to the
            // second button, so the text is not submitted until that button is clicked.
            AppTextField(
                value = inputComment,
                onValueChange = { inputComment = it },
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .focusRequester(inputFocusRequester),

                label = label,
                keyboardType = KeyboardType.Text,
                maxLines = 8,
                onDone = { buttonFocusRequester.requestFocus() }
            )
            Row(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Dismisses without passing on any typed text.
                AppTextButton(
                    "Отмена",
                    onClick = { onClose() }
                )
                Spacer(Modifier.width(12.dp))
                // Receives focus from the field's done action. The text is trimmed before use, so
                // typing "  hi \n" passes "hi" to onDone.
                AppTextButton(
                    "Отправить",
                    modifier = Modifier.focusRequester(buttonFocusRequester),
                    onClick = {
                        // An empty or blank comment closes the dialog instead of submitting
                        val comment = inputComment.trim()
                        if (comment.isNotEmpty())
                            onDone(comment)
                        else
                            onClose()
                    }
                )
            }
        }
    }
}
