/*
 * Renders a numeric text field for the minimum year, keeping typed text in local state and saving
 * the parsed integer to Preferences on each change.
 */
package com.renvibex.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.renvibex.Preferences
import com.renvibex.ui.components.AppTextField

internal class MinYearField(private val preferences: Preferences) {
    @Composable
    operator fun invoke() {
        val valueState = remember {
            // A negative stored year, such as the -1 written for invalid input, is shown as an
            // empty field.
            val year = preferences.minYear
            mutableStateOf(if (year >= 0) year.toString() else "")
        }
        val onValueChange = remember(preferences) {
            { newValue: String ->
                valueState.value = newValue
                val parsed = newValue.toIntOrNull()
                // "2010" stores 2010, while empty or non-integer text stores -1.
                preferences.minYear = parsed ?: -1
            }
        }
        AppTextField(
            value = valueState.value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            keyboardType = KeyboardType.Number
        )
    }
}
