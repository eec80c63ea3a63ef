/*
 * Wraps AppTextField as a search field with a text keyboard and passes the value and each change
 * straight through.
 */
package com.renvibex.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

/**
 * The placeholder is the field's label; Done on the keyboard runs onSearch.
 */
@Composable
fun AppTextFieldSearch(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    placeholder: String,
    onSearch: () -> Unit,
    onValueChange: (TextFieldValue) -> Unit,
) {
    // onSearch runs through onDone and receives no text, so callers read the query from their own
    // state.
    AppTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = placeholder,
        keyboardType = KeyboardType.Text,
        onDone = onSearch
    )
}
