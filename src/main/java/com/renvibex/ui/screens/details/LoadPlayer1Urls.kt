/*
 * Fetches player URLs by the movie's collapseId and details auth key, yielding null when
 * collapseId is null.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.MovieDto

suspend fun loadPlayer1Urls(response: MovieDto, model: DetailsViewModel) =
    response.collapseId?.let {
        model.mainRepository.getPlayerUrls(
            model.appViewModel.serverVariables.value?.detailsAuthKey,
            it
        )
    }
