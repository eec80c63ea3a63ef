/*
 * Lists trailers as unindented buttons, each labeled by its name or a fallback plus any season; a
 * null list shows nothing.
 */
package com.renvibex.ui.screens.details

import androidx.compose.runtime.Composable

import com.renvibex.dto.MoviePlayerUrls

@Composable
fun TrailersUrlsView(
    trailers: List<MoviePlayerUrls.Trailer>?,
    onSelect: (String) -> Unit,
) {
    for (trailer in trailers ?: emptyList()) {
        val label = buildString {
            append(trailer.name ?: "Безымянный трейлер")
            trailer.season?.let { season ->
                append(" (Сезон $season)")
            }
        }
        ItemButton(
            text = label,
            onClick = { trailer.url?.let(onSelect) },
            level = 0
        )
    }
}
