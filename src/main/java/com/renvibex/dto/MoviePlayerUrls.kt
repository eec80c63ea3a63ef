/*
 * Decodes a movie's player JSON (iframe URLs, voices, trailers and seasons) and turns it into the
 * button items the details screen shows. `createMovieUrlItems` picks the shape. A movie without
 * seasons becomes a flat list of voice buttons. A series becomes season buttons holding episode
 * buttons, each holding voice buttons. Episode text comes from `MovieDto` season descriptions
 * matched by number, and falls back to the player data when there is no match. Each voice button
 * is marked with its download state and file location, found in the list of downloaded movies.
 */
package com.renvibex.dto

import com.renvibex.MovieDownloadManager
import com.renvibex.ui.screens.details.MovieUrlItem
import com.renvibex.ui.screens.details.MovieUrlItem.VoiceButton.DownloadVoiceState
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Every property has a default, so a response missing a key still decodes. `voices` also accepts
 * the alternative key `voiceActing` through `JsonNames`.
 */
@Serializable
data class MoviePlayerUrls(
    @SerialName("iframe_url")
    val url: String? = null,
    @JsonNames("voiceActing")
    val voices: List<String> = listOf(),
    val trailers: List<Trailer> = listOf(),
    val seasons: List<Season> = listOf()
) {
    @Serializable
    data class Trailer(
        val name: String? = null,
        @SerialName("iframe_url")
        val url: String? = null,
        val season: String? = null
    )

    /**
     * The number is kept as text and defaults to "?" when absent; it is compared by string
     * equality against `MovieDto` season numbers.
     */
    @Serializable
    data class Season(
        @SerialName("season")
        val number: String = "?",
        val episodes: List<Episode> = listOf()
    ) {
        @Serializable
        data class Episode(
            @SerialName("episode")
            val number: String = "?",
            @SerialName("iframe_poster")
            val image: String? = null,
            val name: String? = null,
            @SerialName("iframe_url")
            val url: String? = null,
            @JsonNames("voiceActing")
            val voices: List<String> = listOf(),
            @SerialName("release_world")
            val releaseDate: String? = null,
            @SerialName("release_ru")
            val releaseDateRu: String? = null,
        )
    }

    companion object {
        /**
         * Trailers without a URL are dropped, and a missing name gets a fixed placeholder label;
         * null input gives an empty list.
         */
        fun createMovieUrlTrailersItems(trailers: List<Trailer>?): List<MovieUrlItem.TrailerButton> {
            trailers ?: return listOf()

            return trailers.mapNotNull { item ->
                if (item.url == null)
                    null
                else
                    MovieUrlItem.TrailerButton(
                        item.name ?: "Безымянный трейлер",
                        item.url,
                        item.season
                    )
            }
        }

        fun createMovieUrlItems(
            movieId: String,
            playerUrls: MoviePlayerUrls?,
            seasonsDescriptions: List<MovieDto.Season>,
            watchedParts: List<Pair<String?, String>>,
            downloaded: List<MovieDownloadManager.DownloadedMovie>,
            filesDir: String
        ): List<MovieUrlItem> {
            playerUrls ?: return listOf()

            // With no seasons the result is treated as a single film, so its voice buttons carry
            // null season and episode. A missing top-level URL returns an empty list instead of
            // buttons.
            if (playerUrls.seasons.isEmpty()) {
                return createVoicesButtons(
                    movieId,
                    playerUrls.url ?: return listOf(),
                    playerUrls.voices,
                    null,
                    null,
                    downloaded,
                    filesDir
                )
            }

            return createSeasonsButtons(
                movieId,
                seasonsDescriptions,
                playerUrls.seasons,
                watchedParts,
                downloaded,
                filesDir
            )
        }

        private fun createSeasonsButtons(
            movieId: String,
            seasonsDescriptions: List<MovieDto.Season>,
            seasons: List<Season>,
            watchedParts: List<Pair<String?, String>>,
            downloaded: List<MovieDownloadManager.DownloadedMovie>,
            filesDir: String
        ) = seasons.map { season ->
            val seasonDescription = seasonsDescriptions.find { it.number == season.number }
            MovieUrlItem.SeasonButton(
                season.number,
                createEpisodesButtons(
                    movieId,
                    season.number,
                    seasonDescription?.episodes ?: listOf(),
                    season.episodes,
                    watchedParts,
                    downloaded,
                    filesDir
                )
            )
        }

        private fun createEpisodesButtons(
            movieId: String,
            seasonNumber: String,
            episodesDescription: List<MovieDto.Season.Episode>,
            episodes: List<Season.Episode>,
            watchedParts: List<Pair<String?, String>>,
            downloaded: List<MovieDownloadManager.DownloadedMovie>,
            filesDir: String
        ) = episodes.map {
            // Description fields take priority over player fields; the release date falls back
            // from the description to `release_ru` and then to `release_world`.
            val episodeDescription = episodesDescription.find { ed -> ed.number == it.number }
            // An episode counts as watched only if the exact pair of season number and episode
            // number is in `watchedParts`. An episode without a URL gets no voice buttons.
            MovieUrlItem.EpisodeButtonWithSubItems(
                it.number,
                episodeDescription?.image ?: it.image,
                episodeDescription?.name ?: it.name,
                episodeDescription?.description,
                episodeDescription?.release ?: it.releaseDateRu ?: it.releaseDate,
                watchedParts.contains(seasonNumber to it.number),
                if (it.url == null)
                    listOf()
                else
                    createVoicesButtons(
                        movieId,
                        it.url,
                        it.voices,
                        seasonNumber,
                        it.number,
                        downloaded,
                        filesDir
                    )
            )
        }

        private fun createVoicesButtons(
            movieId: String,
            url: String,
            voices: List<String>,
            season: String?,
            episode: String?,
            downloaded: List<MovieDownloadManager.DownloadedMovie>,
            filesDir: String
        ): List<MovieUrlItem.VoiceButton> {
            // For voices ["A","B"] the result is the voice-less button, then A, then B. For ["A"]
            // it is just A. For an empty list it is just the voice-less button, which has no
            // download state or path.
            val result = mutableListOf<MovieUrlItem.VoiceButton>()

            // Button without a specific voice, shown unless there is exactly one voice
            if (voices.size != 1)
                result.add(MovieUrlItem.VoiceButton(null, url, season, episode))

            // A download record must match the movie id, season, episode and voice together; for a
            // film, season and episode are both null, so only records with null values match.
            voices.forEach { voice ->
                val file = downloaded.firstOrNull { m ->
                    m.id == movieId && m.season == season && m.episode == episode && m.voice == voice
                }

                // No record means the voice can be downloaded; a record flagged `isPart` is still
                // in progress; any other record is finished.
                val fileState = when {
                    file == null -> DownloadVoiceState.AVAILABLE
                    file.isPart -> DownloadVoiceState.IN_PROGRESS
                    else -> DownloadVoiceState.DOWNLOADED
                }

                // A throwaway `DownloadedMovie` is built only to get the file name for this
                // combination, which is paired with `filesDir` to give the button its local path.
                val fileName = MovieDownloadManager.DownloadedMovie(
                    movieId,
                    voice,
                    season,
                    episode
                ).fileName

                result.add(MovieUrlItem.VoiceButton(voice, url, season, episode, fileState, filesDir to fileName))
            }

            return result
        }
    }
}
