/*
 * Builds font families from bundled Poppins resources and a platform Roboto bold, then two
 * Material typographies that MDBTheme chooses between with its wide flag. Each family holds a
 * single font, so a style's weight comes from the family it names rather than from a fontWeight
 * setting. Styles left out of a Typography keep the Material defaults.
 */
package com.renvibex.ui.theme

import android.graphics.Typeface
import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.renvibex.R

val FontBold = FontFamily(
    Font(R.font.poppins_bold)
)

val fontMedium = FontFamily(
    Font(R.font.poppins_medium)
)

val FontRegular = FontFamily(
    Font(R.font.poppins_regular)
)

/**
 * Made from a platform typeface looked up by family name, not from a bundled font resource.
 */
val fontNum = FontFamily(
    Typeface.create("Roboto", Typeface.BOLD)
)

/**
 * Every style sets only family, size and line height, with line height 2 to 8 sp above size; for
 * example, displayMedium is 36 sp on 44 sp lines.
 */
val TypographyWide = Typography(
    displayMedium = TextStyle(
        fontFamily = FontBold,
        lineHeight = 44.sp,
        fontSize = 36.sp
    ),
    titleMedium = TextStyle(
        fontFamily = FontBold,
        lineHeight = 18.sp,
        fontSize = 16.sp
    ),
    titleSmall = TextStyle(
        fontFamily = fontMedium,
        lineHeight = 16.sp,
        fontSize = 14.sp
    ),

    bodyLarge = TextStyle(
        fontFamily = FontBold,
        lineHeight = 18.sp,
        fontSize = 16.sp
    ),

    bodyMedium = TextStyle(
        fontFamily = fontMedium,
        lineHeight = 16.sp,
        fontSize = 14.sp
    ),

    bodySmall = TextStyle(
        fontFamily = FontRegular,
        lineHeight = 16.sp,
        fontSize = 14.sp
    ),
    labelLarge = TextStyle(
        fontFamily = fontMedium,
        lineHeight = 14.sp,
        fontSize = 12.sp
    ),
    labelMedium = TextStyle(
        fontFamily = FontRegular,
        lineHeight = 14.sp,
        fontSize = 12.sp
    ),
    labelSmall = TextStyle(
        fontFamily = FontRegular,
        lineHeight = 12.sp,
        fontSize = 10.sp
    )
)

/**
 * Every style here equals its counterpart in TypographyWide, so the wide flag changes nothing
 * visible, and a change meant for both must be made in each.
 */
val TypographyNormal = Typography(
    displayMedium = TextStyle(
        fontFamily = FontBold,
        lineHeight = 44.sp,
        fontSize = 36.sp
    ),
    titleMedium = TextStyle(
        fontFamily = FontBold,
        lineHeight = 18.sp,
        fontSize = 16.sp
    ),
    titleSmall = TextStyle(
        fontFamily = fontMedium,
        lineHeight = 16.sp,
        fontSize = 14.sp
    ),

    bodyLarge = TextStyle(
        fontFamily = FontBold,
        lineHeight = 18.sp,
        fontSize = 16.sp
    ),

    bodyMedium = TextStyle(
        fontFamily = fontMedium,
        lineHeight = 16.sp,
        fontSize = 14.sp
    ),

    bodySmall = TextStyle(
        fontFamily = FontRegular,
        lineHeight = 16.sp,
        fontSize = 14.sp
    ),
    labelLarge = TextStyle(
        fontFamily = fontMedium,
        lineHeight = 14.sp,
        fontSize = 12.sp
    ),
    labelMedium = TextStyle(
        fontFamily = FontRegular,
        lineHeight = 14.sp,
        fontSize = 12.sp
    ),
    labelSmall = TextStyle(
        fontFamily = FontRegular,
        lineHeight = 12.sp,
        fontSize = 10.sp
    )
)
