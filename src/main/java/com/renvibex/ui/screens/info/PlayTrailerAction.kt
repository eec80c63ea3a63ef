/*
 * Turns the first trailer's URL, after Utils.addVoiceToUrl, into a no-argument trailer action.
 */
package com.renvibex.ui.screens.info

import com.renvibex.Utils
import com.renvibex.data.MoviePlayerUrls

class PlayTrailerAction(
    private val onPlayTrailerClick: (String) -> Unit,
    private val trailers: List<MoviePlayerUrls.Trailer>
) : () -> Unit {
    /**
     * Needs a non-empty list with a non-null first url.
     */
    override fun invoke() = onPlayTrailerClick(
        Utils.addVoiceToUrl(trailers[0].url!!)
    )
}
