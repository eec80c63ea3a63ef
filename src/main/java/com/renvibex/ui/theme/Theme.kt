/*
 * Defines two dark Material 3 color schemes and MDBTheme, which wraps content in MaterialTheme
 * using DarkColorScheme, the Shapes set and one of two typographies. After each successful
 * composition a SideEffect sets the system bar icons to suit dark backgrounds. Roles not given in
 * a scheme keep darkColorScheme's defaults.
 */
package com.renvibex.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * secondary and surface share one color, so changing one no longer matches the other.
 */
val DarkColorScheme = darkColorScheme(
    // Background
    background = Color(0xFF202938),
    onBackground = Color(0xFFFCFCFF),

    primary = Color(0xFFFC2A30),
    onPrimary = Color(0xFFFCFCFF),

    secondary = Color(0xFF1A222D),
    onSecondary = Color(0xFFFCFCFF),

    surface = Color(0xFF1A222D),
    onSurface = Color(0xFFFCFCFF),

    surfaceVariant = Color(0xFF334258),
    onSurfaceVariant = Color(0xFFFCFCFF),

    // Error
    error = Color(0xFFFF565B)
)

// Legacy MDB theme colors
val legacyColorScheme = darkColorScheme(
    primary = Color(238, 51, 51),
    background = Color(25, 34, 45),
    onBackground = Color(0xFFFFFFFF),
    onSecondaryContainer = Color.White,
    onPrimary = Color.White,
    onPrimaryContainer = Color.White,
    onSecondary = Color.White,
    onTertiary = Color.White,
    onTertiaryContainer = Color.White,
    primaryContainer = Color(0xFF424242),
    secondary = Color(238, 51, 51),
    secondaryContainer = Color(0xFF424242),
    tertiary = Color(238, 51, 51),
    tertiaryContainer = Color(0xFF424242),
    surfaceContainerHighest = Color(25, 34, 45)
)

/**
 * wide selects TypographyWide; otherwise TypographyNormal is used.
 */
@Composable
fun MDBTheme(wide: Boolean, content: @Composable () -> Unit) {
    val view = LocalView.current

    MaterialTheme(
        colorScheme = DarkColorScheme,
        shapes = Shapes,
        typography = if (wide) TypographyWide else TypographyNormal,
        content = content
    )

    // Update system bar color
    SideEffect {
        // This requires the view's context to be an Activity itself; any other context makes this
        // cast throw.
        val window = (view.context as Activity).window
        WindowCompat.getInsetsController(window, view).apply {
            // false asks for light icons, readable on the dark bar backgrounds.
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
    }
}
