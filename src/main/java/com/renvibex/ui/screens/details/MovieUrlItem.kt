/*
 * Models the details-screen button tree (voices, seasons, episodes, per-episode voice choices,
 * torrents and trailers) and flattens any subtree into player playlist entries. Each node
 * implements collectPlayerPlaylistItems. Container nodes recurse into their children in list order
 * and join the results. Leaf nodes wrap a MovieInfo built from their own url together with the
 * given MovieDto. The preferred voice is passed down unchanged, and only an episode offering
 * several voices reads it.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.MovieDto
import com.renvibex.dto.MovieInfo
import com.renvibex.dto.PlayerPlaylistItem

sealed interface MovieUrlItem {

    fun collectPlayerPlaylistItems(movie: MovieDto, preferredVoice: String?): List<PlayerPlaylistItem.PlayerPlaylistMovieItem>

    data class VoiceButtonWithSubItems(
        val voice: String,
        val seasons: List<MovieUrlItem>,
        val url: String?,
    ) : MovieUrlItem {
        // Null when url is null, empty or whitespace-only, so a voice that only groups seasons
        // adds no entry of its own.
        val movieInfo: MovieInfo?
            get() = if (!url.isNullOrBlank()) {
                MovieInfo(
                    baseUrl = url,
                    urlType = MovieInfo.UrlType.QUALITIES,
                    voice = voice,
                )
            } else {
                null
            }

        override fun collectPlayerPlaylistItems(movie: MovieDto, preferredVoice: String?): List<PlayerPlaylistItem.PlayerPlaylistMovieItem> {
           // The voice's own entry, when present, comes first, followed by every season's entries
           // in season order.
           return listOfNotNull(
                movieInfo?.let { PlayerPlaylistItem.PlayerPlaylistMovieItem(it, movie) }
            ).plus(
                seasons.flatMap {
                    it.collectPlayerPlaylistItems(movie, preferredVoice)
                }
            )
        }
    }

    data class EpisodeButton(
        override val number: String,
        override val image: String?,
        override val name: String?,
        override val description: String?,
        override val release: String?,
        override val isWatched: Boolean,
        val voice: String,
        val season: String,
        val url: String,
    ) : BaseEpisodeButton(number, image, name, description, release, isWatched) {

        /**
         * Season and the episode number travel with the url, so each playlist entry identifies the
         * episode it plays.
         */
        val movieInfo: MovieInfo
            get() = MovieInfo(
                baseUrl = url,
                urlType = MovieInfo.UrlType.QUALITIES,
                voice = voice,
                season = season,
                episode = number,
            )

        override fun collectPlayerPlaylistItems(movie: MovieDto, preferredVoice: String?): List<PlayerPlaylistItem.PlayerPlaylistMovieItem> {
            return listOf(PlayerPlaylistItem.PlayerPlaylistMovieItem(movieInfo, movie))
        }
    }

    data class EpisodeButtonWithSubItems(
        override val number: String,
        override val image: String?,
        override val name: String?,
        override val description: String?,
        override val release: String?,
        override val isWatched: Boolean,
        val voices: List<VoiceButton>,
    ) : BaseEpisodeButton(number, image, name, description, release, isWatched) {

        override fun collectPlayerPlaylistItems(movie: MovieDto, preferredVoice: String?): List<PlayerPlaylistItem.PlayerPlaylistMovieItem> {
            // A null preferredVoice also matches a voice whose name is null. Without a match the
            // first voice is used, so each episode yields at most one entry.
            val firstVoiceByPreference = voices.find { it.voice == preferredVoice } ?: voices.firstOrNull()
            // An episode with an empty voices list contributes an empty list rather than failing.
            return firstVoiceByPreference?.collectPlayerPlaylistItems(movie, preferredVoice).orEmpty()
        }
    }

    /**
     * Holds the display fields shared by both episode kinds; the data subclasses override them, so
     * equality and copy come from the subclass constructors.
     */
    abstract class BaseEpisodeButton(
        open val number: String,
        open val image: String?,
        open val name: String?,
        open val description: String?,
        open val release: String?,
        open val isWatched: Boolean,
    ) : MovieUrlItem

    data class SeasonButton(
        val number: String,
        val episodes: List<MovieUrlItem>,
    ) : MovieUrlItem {
        /**
         * Concatenates the entries of all episodes in list order, so a season played as a playlist
         * keeps episode order.
         */
        override fun collectPlayerPlaylistItems(movie: MovieDto, preferredVoice: String?): List<PlayerPlaylistItem.PlayerPlaylistMovieItem> {
            return episodes.flatMap { it.collectPlayerPlaylistItems(movie, preferredVoice) }
        }
    }

    data class VoiceButton(
        val voice: String?,
        val url: String,
        val season: String?,
        val episode: String?,
        val downloadState: DownloadVoiceState = DownloadVoiceState.UNAVAILABLE,
        val pathAndFileName: Pair<String, String>? = null,
    ) : MovieUrlItem {

        /**
         * In the shown code, only DOWNLOADED changes where the voice is played from; the other
         * states behave identically here.
         */
        enum class DownloadVoiceState {
            UNAVAILABLE,
            AVAILABLE,
            IN_PROGRESS,

            DOWNLOADED,
        }

        // A downloaded voice is played from its local file, otherwise from the web url.
        val movieInfo: MovieInfo
            get() {
                // For example, pathAndFileName ("/movies", "ep1.mp4") with state DOWNLOADED gives
                // "/movies/ep1.mp4" as RAW. The same pair with state IN_PROGRESS falls back to url
                // as WEB_VIEW.
                val (movieUrl, type) = pathAndFileName
                    ?.takeIf { downloadState == DownloadVoiceState.DOWNLOADED }
                    ?.let {
                        Pair("${it.first}/${it.second}", MovieInfo.UrlType.RAW)
                    }
                    ?: Pair(url, MovieInfo.UrlType.WEB_VIEW)
                return MovieInfo(
                    baseUrl = movieUrl,
                    urlType = type,
                    voice = voice,
                    season = season,
                    episode = episode,
                )
            }

        override fun collectPlayerPlaylistItems(movie: MovieDto, preferredVoice: String?): List<PlayerPlaylistItem.PlayerPlaylistMovieItem> {
            return listOf(PlayerPlaylistItem.PlayerPlaylistMovieItem(movieInfo, movie))
        }
    }

    data class TorrentButton(
        val link: String,
        val downloaded: Boolean,
        val name: String? = null,
        val format: String? = null,
        val video: String? = null,
        val audio: String? = null,
        val size: String? = null,
    ) : MovieUrlItem {

        /**
         * Torrents never enter the playlist; returning an empty list lets parent flatMap calls
         * skip them.
         */
        override fun collectPlayerPlaylistItems(movie: MovieDto, preferredVoice: String?): List<PlayerPlaylistItem.PlayerPlaylistMovieItem> {
            return emptyList()
        }
    }

    data class TrailerButton(
        val name: String,
        val url: String,
        val season: String?,
    ) : MovieUrlItem {

        /**
         * A trailer carries no voice or episode; its name is passed as trailerName, and it always
         * opens as WEB_VIEW.
         */
        val movieInfo: MovieInfo
            get() = MovieInfo(
                baseUrl = url,
                urlType = MovieInfo.UrlType.WEB_VIEW,
                season = season,
                trailerName = name,
            )

        override fun collectPlayerPlaylistItems(movie: MovieDto, preferredVoice: String?): List<PlayerPlaylistItem.PlayerPlaylistMovieItem> {
            return listOf(PlayerPlaylistItem.PlayerPlaylistMovieItem(movieInfo, movie))
        }
    }
}
