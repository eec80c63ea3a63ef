/*
 * Two opaque status colors, a green and a dark red.
 */
package com.renvibex.ui.theme

import androidx.compose.ui.graphics.Color

val colorSuccess = Color(0xFF009608)
val colorFailure = Color(0xFF960000)
