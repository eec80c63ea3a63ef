/*
 * Shows one collection as a clickable poster card with its title below, laid out by
 * StandardCardContainer. Each focus change updates a saved local flag that draws the card's border
 * and is also passed on to the caller through onFocusChanged. Only the card at index 0 is attached
 * to firstItemFocusRequester, so the screen can move focus straight to the first card. The title
 * text has its semantics cleared, so screen readers get the title once, from the image's content
 * description.
 */
package com.renvibex.ui.screens.collections

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.renvibex.dto.CollectionOverview
import com.renvibex.ui.components.DisableFocusRipple
import com.renvibex.ui.components.StandardCardContainer

/**
 * Clicking the card calls onSelected, and the modifier passed in by the caller goes on the inner
 * Card rather than on the container.
 */
@Composable
fun CollectionCard(
    index: Int,
    collection: CollectionOverview,
    onSelected: () -> Unit,
    firstItemFocusRequester: FocusRequester,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    StandardCardContainer(
        imageCard = {
            val hasFocus = rememberSaveable { mutableStateOf(false) }
            var realCardModifier = modifier
            val focusHandler = remember(hasFocus, onFocusChanged) {
                { focusState: FocusState ->
                    hasFocus.value = focusState.hasFocus
                    // FocusState.hasFocus is true when the card or any child holds focus, and the
                    // same value sets the border and reaches the caller.
                    onFocusChanged(focusState.hasFocus)
                }
            }
            realCardModifier = realCardModifier
                .onFocusChanged(focusHandler)
            if (index == 0) {
                // A FocusRequester works on the nodes it is attached to, so focus requests on
                // firstItemFocusRequester land only on the first card.
                realCardModifier = realCardModifier
                    .focusRequester(firstItemFocusRequester)
            }

            DisableFocusRipple {
                // The border is 2.dp in onBackground only while focused and null otherwise, so
                // this outline is what marks focus here, not a ripple.
                Card(
                    onClick = onSelected,
                    modifier = realCardModifier,
                    shape = MaterialTheme.shapes.medium,
                    border = if (hasFocus.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onBackground) else null,
                ) {
                    // aspectRatio(1.5f) sets width to height at 1.5, so a 300dp-wide image is
                    // 200dp tall, and Crop fills that box and trims what falls outside it.
                    AsyncImage(
                        model = collection.poster,
                        contentDescription = collection.title,
                        modifier = Modifier
                            .aspectRatio(1.5f)
                            .clip(MaterialTheme.shapes.medium)
                            .fillMaxWidth(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        },
        title = {
            Text(
                text = collection.title,
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clearAndSetSemantics { },
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    )
}
