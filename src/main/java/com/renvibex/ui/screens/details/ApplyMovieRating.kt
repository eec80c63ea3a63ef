/*
 * Copies a rating response's rating and vote count into the details model's state.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.MovieRatingResponse

fun applyMovieRating(model: DetailsViewModel, result: MovieRatingResponse) {
    model.mdbRating.value = result.getRating()
    model.mdbVotes.value = result.getVotes()
}
