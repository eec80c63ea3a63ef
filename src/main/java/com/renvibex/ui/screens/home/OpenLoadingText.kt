/*
 * Shows a fixed Russian label, hardcoded rather than taken from resources, inside a Row.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.OpenLoadingText() {
    Text(text = "Открыть загрузки")
}
