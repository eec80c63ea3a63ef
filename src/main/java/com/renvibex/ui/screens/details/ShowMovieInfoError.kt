/*
 * Ends the player loading state and shows a movie-info load error.
 */
package com.renvibex.ui.screens.details

internal fun DetailsViewModel.showMovieInfoError() {
    toggleStateLoading(DetailsViewModel.STATE_LOADING_PLAYER_BIT, false)
    setStateMessage("Не удалось загрузить информацию о фильме")
}
