/*
 * Renders a decimal text field that edits the minimum rating and writes each keystroke's parsed
 * value straight into Preferences.
 */
package com.renvibex.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.renvibex.Preferences
import com.renvibex.ui.components.AppTextField

internal class MinRatingField(private val preferences: Preferences) {
    @Composable
    operator fun invoke() {
        // The field is seeded once from minRatingString, and remember keeps the typed text across
        // recompositions rather than re-reading preferences.
        val valueState = remember { mutableStateOf(preferences.minRatingString) }
        val onValueChange = remember(preferences) {
            { newValue: String ->
                valueState.value = newValue
                // "7.5" stores 7.5f, while blank or non-numeric text such as "abc" stores
                // Float.NaN, so minRating is written on every change.
                val parsed = newValue.toFloatOrNull()
                if (parsed != null) {
                    preferences.minRating = parsed
                } else {
                    preferences.minRating = Float.NaN
                }
            }
        }
        AppTextField(
            value = valueState.value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            keyboardType = KeyboardType.Decimal
        )
    }
}
