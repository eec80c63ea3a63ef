package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.renvibex.dto.MovieDto

import coil.compose.AsyncImagePainter

/**
 * A reusable composable component representing a single movie card.
 * It includes:
 * - Poster image loading
 * - Genre text display
 * - Movie title display
 * - Focus state handling with request-focus for the first item
 * - Clickable behavior triggering callbacks
 *
 * Handles focus state management internally and attaches the focus requester to the first item.
 *
 * @param index The index of this item in the list
 * @param movieDto The movie data to display
 * @param onSelected Callback when the card is clicked
 * @param firstItemFocusRequester Focus requester attached to the first item
 * @param onFocusChanged Lambda function triggered when the focus state of the card changes.
 * @param modifier Modifier applied to the card container
 * @param cardModifier Modifier applied to the Card
 * @param onLoadedOrError Lambda function invoked, for the first item only, when the poster image either loads successfully or encounters an error.
 */
@Composable
fun AppMovieCard(
    index: Int,
    movieDto: MovieDto,
    onSelected: (MovieDto) -> Unit,
    firstItemFocusRequester: FocusRequester,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    cardModifier: Modifier = Modifier,
    onLoadedOrError: () -> Unit = {}
) {
    StandardCardContainer(
        imageCard = {
            var isFocused by rememberSaveable { mutableStateOf(false) }

            // Combine card modifier with focus handling
            val focusAwareCardModifier = cardModifier
                .onFocusChanged {
                    // hasFocus is true when the card or any of its children holds focus. The flag
                    // drives the 2.dp border, which is absent when unfocused.
                    isFocused = it.hasFocus
                    // The caller is told on every focus change, including losing focus, so it can
                    // track which card is active.
                    onFocusChanged(it.hasFocus)
                }
                .then(
                    if (index == 0) {
                        // Only the card at index 0 gets the requester, so a requestFocus on
                        // firstItemFocusRequester always lands on the first card.
                        Modifier.focusRequester(firstItemFocusRequester)
                    } else Modifier
                )

            DisableFocusRipple {
                Card(
                    onClick = { onSelected(movieDto) },
                    modifier = focusAwareCardModifier.onFocusChanged { isFocused = it.hasFocus },
                    shape = MaterialTheme.shapes.medium,
                    border = if (isFocused) BorderStroke(2.dp, MaterialTheme.colorScheme.onBackground) else null,
                ) {
                    // For every card except the first, onState is null and no poster state is
                    // reported.
                    MoviePoster(
                        movieDto = movieDto,
                        modifier = Modifier.fillMaxWidth(),
                        // Only trigger onLoadedOrError for first item
                        onState = if (index == 0) {
                            {
                                // Loading and Empty states are ignored. An Error also fires the
                                // callback, so a caller waiting on the first poster is not left
                                // waiting when it fails to load.
                                when (it) {
                                    is AsyncImagePainter.State.Success -> {
                                        onLoadedOrError()
                                    }

                                    is AsyncImagePainter.State.Error -> {
                                        onLoadedOrError()
                                    }

                                    else -> {}
                                }
                            }
                        } else
                            null
                    )
                }
            }
        },
        title = {
            Column(
                modifier = Modifier.padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the genre take the width the year leaves over and ellipsize
                    // there, so the year is never cut.
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .alpha(0.8f),
                        text = movieDto.genres,
                        color = MaterialTheme.colorScheme.onBackground,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // With no year, both the spacer and the year text are skipped and the genre
                    // fills the whole row.
                    movieDto.year?.let {
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = it,
                            color = MaterialTheme.colorScheme.onBackground,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
                // The title has no maxLines, so a long title wraps instead of being cut off.
                Text(
                    text = movieDto.title,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        modifier = modifier
    )
}
