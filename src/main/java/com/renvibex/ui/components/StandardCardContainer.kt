/*
 * Stacks a caller-supplied image card above a title, passing the card an interaction source that
 * callers may supply to share its interaction state.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Generic component to structure the layouts of cards. Places the title below the image card.
 */
@Composable
fun StandardCardContainer(
    imageCard: @Composable (MutableInteractionSource) -> Unit,
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    source: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    Column(
        modifier = modifier,
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // The default source is remembered, so it survives recomposition at this call site.
            imageCard(source)
        }

        // Emitted after the Box, so the Column places it below the card.
        title()
    }
}
