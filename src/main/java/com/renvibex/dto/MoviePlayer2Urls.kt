/*
 * Models a player response as a list of voice tracks, each with an optional player url and seasons
 * of episode links, where absent JSON fields fall back to the placeholder defaults. The companion
 * turns these into UI button trees. It joins each season and episode to separately loaded
 * descriptions by their number strings. It marks an episode watched when its (season, episode)
 * pair appears in watchedParts.
 */
package com.renvibex.dto

import com.renvibex.ui.screens.details.MovieUrlItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing season or episode number decodes as "?", so such entries still produce buttons but
 * match no description unless one also uses "?".
 */
@Serializable
data class MoviePlayer2Urls(
    @SerialName("translator")
    val voice: String = "Неизвестная озвучка",
    @SerialName("iframe_url")
    val url: String? = null,
    val seasons: List<Season> = emptyList()
) {
    @Serializable
    data class Season(
        val episodes: List<Episode> = emptyList(),
        @SerialName("season_number")
        val number: String = "?"
    ) {
        @Serializable
        data class Episode(
            @SerialName("episode")
            val number: String = "?",
            @SerialName("link")
            val url: String? = null
        )
    }

    companion object {
        /**
         * Builds one voice button per item, in input order. A voice without seasons gets an empty
         * sub-item list, and its own url is passed on as url, possibly null.
         */
        fun createMovieUrlItems(
            items: List<MoviePlayer2Urls>,
            seasonsDescriptions: List<MovieDto.Season>,
            watchedParts: List<Pair<String, String>>
        ): List<MovieUrlItem> {
            return items.map {
                MovieUrlItem.VoiceButtonWithSubItems(
                    voice = it.voice,
                    seasons = it.seasons.map {  season ->
                        val seasonDescription = seasonsDescriptions.find { sd -> sd.number == season.number }
                            MovieUrlItem.SeasonButton(
                                number = season.number,
                                // Episodes without a link are skipped
                                episodes = season.episodes.mapNotNull {  episode ->
                                    if (episode.url == null)
                                        null
                                    else {
                                        // If either the season or the episode description is
                                        // missing, image, name, description and release all become
                                        // null.
                                        val episodeDescription = seasonDescription
                                            ?.episodes
                                            ?.find { ed -> ed.number == episode.number }
                                        MovieUrlItem.EpisodeButton(
                                            number = episode.number,
                                            image = episodeDescription?.image,
                                            name = episodeDescription?.name,
                                            description = episodeDescription?.description,
                                            release = episodeDescription?.release,
                                            isWatched = watchedParts.contains(season.number to episode.number),
                                            voice = it.voice,
                                            season = season.number,
                                            url = episode.url
                                        )
                                    }
                                }
                            )
                    },
                    url = it.url
            )
            }
        }
    }
}
