/*
 * Wraps a play callback with fixed MoviePlayerUrls, so calling it takes no arguments.
 */
package com.renvibex.ui.screens.info

import com.renvibex.data.MoviePlayerUrls

class PlayMovieAction(
    private val onPlayClick: (MoviePlayerUrls) -> Unit,
    private val data: MoviePlayerUrls
) : () -> Unit {
    override fun invoke() = onPlayClick(data)
}
