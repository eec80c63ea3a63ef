/*
 * Shows one sequel as a focusable, clickable card: a 2:3 poster with an optional rating badge,
 * then a genres line and the title. ViewSequel keeps its own focus flag, and that flag decides
 * whether the card has a border. SequelPoster is the private helper that draws the poster area.
 * SequelsView takes a list and an expanded flag.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.renvibex.dto.SequelDto

@Composable
fun SequelsView(sequels: List<SequelDto>, expanded: Boolean) {
    // Currently renders nothing.
}


@Composable
fun ViewSequel(modifier: Modifier, item: SequelDto, onClick: (SequelDto) -> Unit) {
    // rememberSaveable keeps the focus flag across recompositions and saved-state restores. It
    // starts false, so there is no border until a focus event arrives.
    val isFocusedState = rememberSaveable {
        mutableStateOf(false)
    }

    val shape = MaterialTheme.shapes.medium

    // The transparent container lets the poster and text sit straight on the screen background, so
    // the border is the only sign of the card's edge.
    val cardColors = CardDefaults.cardColors(
        containerColor = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onBackground
    )

    // A null border makes the Card draw no outline, so only the focused card gets the 2dp outline.
    val border = if(isFocusedState.value) {
        BorderStroke(2.dp, MaterialTheme.colorScheme.onBackground)
    }
    else {
        null
    }

    // onClick hands the same item back, so one callback can serve many cards and still tell which
    // sequel was chosen.
    Card(
        modifier =  modifier
            .onFocusChanged {
                    // hasFocus is also true when a child of the card holds focus, not only the
                    // card itself.
                    state -> isFocusedState.value = state.hasFocus
            },
        onClick = { onClick(item) },
        border = border,
        shape = shape,
        colors = cardColors
    )
    {
        Column(Modifier.fillMaxWidth()) {
            SequelPoster(
                sequel = item,
                modifier = Modifier.fillMaxWidth()
            )

            Column(
                modifier = Modifier.padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Genres are kept to one line and cut with an ellipsis, and 0.8 alpha dims
                    // them below the title.
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .alpha(0.8f),
                        text = item.genres,
                        color = MaterialTheme.colorScheme.onBackground,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The title has no maxLines, so it can wrap and make cards of different heights.
                Text(
                    text = item.title,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
private fun SequelPoster(
    sequel: SequelDto,
    modifier: Modifier = Modifier
) {

    // The aspect ratio and clip come before the caller's modifier. With a width of 120dp, the box
    // is 180dp tall.
    Box(
        modifier = Modifier
            .aspectRatio(2f / 3f)
            .clip(MaterialTheme.shapes.medium)
            .then(modifier)
    ) {
        // Crop fills the whole box and trims the image edges that do not fit 2:3.
        AsyncImage(
            contentDescription = "",
            model = sequel.poster,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
        )

        // An empty rating string means no badge at all.
        if (sequel.rating.isNotEmpty()) {
            Card(
                shape = CircleShape,
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface
                ),
                modifier = Modifier
                    .padding(12.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface)
            ) {
                // The fixed 38dp box keeps the circular badge the same size whatever the rating
                // text length.
                Box(modifier = Modifier.size(38.dp), contentAlignment = Alignment.Center) {
                    Text(
                        text = sequel.rating,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
