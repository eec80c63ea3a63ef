/*
 * Publishes loaded movie info to the app view model and to the screen state, then clears the
 * player loading bit.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.MovieDto

internal fun DetailsViewModel.applyMovieInfo(
        newMovie: MovieDto,
) {
    appViewModel.addMovieInfo(newMovie)
    _movieDto.value = newMovie
    mdbRating.value = newMovie.ratingMdb
    mdbVotes.value = newMovie.votesMdb
    toggleStateLoading(DetailsViewModel.STATE_LOADING_PLAYER_BIT, false)
}
