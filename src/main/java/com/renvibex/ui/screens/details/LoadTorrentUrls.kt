/*
 * Fetches torrent URLs for the given movie's id from the repository.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.MovieDto

suspend fun loadTorrentUrls(model: DetailsViewModel, movie: MovieDto) =
    model.mainRepository.getTorrentUrls(movie.id)
