/*
 * Draws the seek indicator as a 48 dp icon tinted with the theme's onBackground color.
 */
package com.renvibex.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.renvibex.R

/**
 * The AnimatedVisibilityScope receiver means it can only be called inside an AnimatedVisibility
 * block, which animates it in and out. isRightSide picks the forward or the back drawable.
 */
@Composable
internal fun AnimatedVisibilityScope.PlayerRewindIcon(isRightSide: Boolean) {
    Icon(
        painter = painterResource(if (isRightSide) R.drawable.ic_rewind_forward else R.drawable.ic_rewind_back),
        contentDescription = null,
        modifier = Modifier.size(48.dp),
        tint = MaterialTheme.colorScheme.onBackground
    )
}
