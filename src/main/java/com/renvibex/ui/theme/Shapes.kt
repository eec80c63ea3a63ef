/*
 * Gives small shapes 6 dp and medium shapes 8 dp rounded corners; other sizes keep the Material
 * defaults.
 */
package com.renvibex.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
    small = RoundedCornerShape(6.dp),
    medium = RoundedCornerShape(8.dp)
)
