/*
 * Fetches second-player URLs by player2Id, yielding null when it is missing.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.MovieDto

suspend fun loadPlayer2Urls(response: MovieDto, model: DetailsViewModel) =
    response.player2Id?.let {
        model.mainRepository.getPlayer2Urls(it)
    }
