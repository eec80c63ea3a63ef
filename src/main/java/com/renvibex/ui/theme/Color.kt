package com.renvibex.ui.theme

import androidx.compose.ui.graphics.Color

val ColorSuccess = Color(0xFF009608)
val ColorFailure = Color(0xFF960000)
