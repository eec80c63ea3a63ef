/*
 * Draws a 48dp rewind icon tinted with the theme's onBackground color. It uses the forward
 * drawable when isRightSide is true and the back drawable otherwise.
 */
package com.renvibex.ui.screens.nativeplayer

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.renvibex.R

class RewindIconContent(
    private val isRightSide: Boolean,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Icon(
            painter = painterResource(if (isRightSide) R.drawable.ic_rewind_forward else R.drawable.ic_rewind_back),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }
}
