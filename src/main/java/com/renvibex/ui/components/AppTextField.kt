/*
 * Two AppTextField overloads wrap a Material3 outlined text field. The String overload keeps
 * cursor and composition in remembered state and forwards to the TextFieldValue overload. That
 * overload trims input to maxLength, can show a clear button and runs onDone on the keyboard's
 * Done action. The caller owns the text, and only text changes are passed back to it.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Callers holding plain String state use this overload, and the selection survives recompositions
 * because it lives in textFieldValue, not in the caller.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    showClearButton: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Unspecified,
    imeAction: ImeAction = ImeAction.Done,
    maxLength: Int? = null,
    maxLines: Int = 1,
    onDone: () -> Unit = {}
) {
    var textFieldValue by remember { mutableStateOf(TextFieldValue(value)) }

    // The caller's text always wins, while selection and composition come from the remembered
    // value; if the copy's ranges end up different, the SideEffect writes them back after
    // composition.
    val wrapperValue = textFieldValue.copy(text = value)
    SideEffect {
        if (wrapperValue.selection != textFieldValue.selection || wrapperValue.composition != textFieldValue.composition) {
            textFieldValue = wrapperValue
        }
    }

    // Keyed on value, so this resets whenever the caller's text changes, and later edits are
    // compared against that text.
    var lastNotifiedText by remember(value) { mutableStateOf(value) }

    // Each edit updates textFieldValue so the selection is kept, but the caller hears only about
    // text changes; moving the cursor in "abc" sends nothing.
    AppTextField(
        value = wrapperValue,
        onValueChange = {
            textFieldValue = it
            // Only propagate to state holder if value changed
            if (lastNotifiedText != it.text) {
                lastNotifiedText = it.text
                onValueChange(it.text)
            }
        },
        modifier = modifier,
        label = label,
        showClearButton = showClearButton,
        keyboardType = keyboardType,
        imeAction = imeAction,
        maxLength = maxLength,
        maxLines = maxLines,
        onDone = onDone
    )
}

@Composable
fun AppTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    showClearButton: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Unspecified,
    imeAction: ImeAction = ImeAction.Done,
    maxLength: Int? = null,
    maxLines: Int = 1,
    onDone: () -> Unit = {}
) {
    // Text longer than maxLength is cut with take, so with maxLength 5 a paste that gives
    // "abcdefg" passes on "abcde"; a null maxLength leaves input unchanged.
    OutlinedTextField(
        value = value,
        onValueChange = { newValue ->
            val limited = if (maxLength != null && newValue.text.length > maxLength)
                newValue.copy(text = newValue.text.take(maxLength))
            else newValue
            onValueChange(limited)
        },
        modifier = modifier,
        textStyle = MaterialTheme.typography.bodyMedium,
        label = if (label != null) {
            { Text(label, style = MaterialTheme.typography.labelMedium) }
        } else null,
        trailingIcon = if (showClearButton && value.text.isNotEmpty()) {
            {
                // Shown only when enabled and the text is non-empty; a click sends an empty
                // TextFieldValue, which the String overload reports as "" unless "" was the last
                // text it reported.
                IconButton(
                    onClick = { onValueChange(TextFieldValue()) },
                    content = { clearIcon() }
                )
            }
        } else null,
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        maxLines = maxLines,
        shape = MaterialTheme.shapes.medium
    )
}

/**
 * Draws the close icon used inside the clear button.
 */
@Composable
private fun clearIcon() {
    Icon(Icons.Default.Close, contentDescription = null)
}
