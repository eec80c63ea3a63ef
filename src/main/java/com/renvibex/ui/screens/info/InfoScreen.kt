/*
 * Defines two reusable RowScope composable lambdas, each rendering one fixed Text label, for use
 * as button content.
 */
package com.renvibex.ui.screens.info

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val watchButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Смотреть")
}

internal val trailerButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Трейлер")
}
