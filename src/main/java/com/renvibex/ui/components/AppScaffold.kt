package com.renvibex.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.renvibex.Utils

/**
 * Content gets the safe-drawing insets merged, unless excludeCommonPadding, with a common padding
 * that grows once the scaffold is at least 720dp wide.
 */
@Composable
fun AppScaffold(
    containerColor: Color = MaterialTheme.colorScheme.background,
    excludeCommonPadding: Boolean = false,
    content: @Composable (PaddingValues) -> Unit,
) {
    val density = LocalDensity.current
    // Width is known only after layout, so the first frame uses normal padding; setting this value
    // recomposes with the wide padding.
    val isWideMode = remember { mutableStateOf(false) }

    Scaffold(
        modifier = Modifier
            .onGloballyPositioned { coordinates ->
                val widthDp = with(density) { coordinates.size.width.toDp() }
                // The size is in pixels; e.g. 1440 px at density 2 is 720dp, which counts as wide.
                isWideMode.value = widthDp >= 720.dp // широкий режим, если ширина не меньше 720dp
            },
        containerColor = containerColor, // Цвет фона экрана
        contentWindowInsets = WindowInsets.safeDrawing, // Отступы безопасной области отрисовки
    ) { innerPadding ->
        // Далее innerPadding -- под статус-баром вверху и панелью навигации снизу (она не всегда видна)

        // Контент с общим паддингом или без него
        if (excludeCommonPadding) {
            content(innerPadding) // Контент без общего паддинга AppScaffold
        } else {
            content(
                Utils.mergePadding(innerPadding, appCommonPadding(isWideMode.value))
            )
        }
    }
}

@Composable
fun appCommonPadding(isWideMode: Boolean) =
    if (isWideMode) PaddingValues(horizontal = 32.dp, vertical = 16.dp) // Широкий режим
    else PaddingValues(horizontal = 12.dp, vertical = 8.dp) // Обычный режим
