/*
 * Describes one movie or series record decoded from JSON with kotlinx.serialization, mapping the
 * JSON keys onto Kotlin property names. Every property except id has a default, so a payload only
 * has to carry id and any other key may be absent. The nested Season and Episode types are decoded
 * from the "seasons" array. Most values, ratings and year included, stay as raw strings.
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonNames

@Serializable
data class MovieDto(
	@SerialName("id")
	val id: String,
	@SerialName("title")
	val title: String = "",
	@SerialName("title_en")
	val titleEnglish: String? = null,
	@SerialName("year")
	val year: String? = null,
	@SerialName("genres")
	val genres: String = "",
	@SerialName("country")
	val country: String? = null,
	@SerialName("season")
	val season: String? = null,
	@SerialName("series")
	val series: String? = null,
	@SerialName("poster")
	val poster: String? = null,
	@SerialName("age")
	val age: String? = null,
	@SerialName("duration")
	val duration: String? = null,
	@SerialName("overl_rating")
	val rating: String? = null,
	@SerialName("mdb_rating")
	val ratingMdb: String? = null,
	@SerialName("kp_rating")
	val ratingKinopoisk: String? = null,
	@SerialName("imdb_rating")
	val ratingImdb: String? = null,
	@SerialName("tmdb_rating")
	val ratingTmdb: String? = null,
	@SerialName("collapseQuality")
	val collapseQuality: String? = null,
	@SerialName("collapseId")
	val collapseId: String? = null,
	@SerialName("hd_url")
	val player2Id: String? = null,
	@SerialName("mdb_votes")
	val votesMdb: String? = null,
	@SerialName("kinopoisk_votes")
	val votesKinopoisk: String? = null,
	@SerialName("imdb_votes")
	val votesImdb: String? = null,
	@SerialName("tmdb_votes")
	val votesTmdb: String? = null,
	@SerialName("description")
	val description: String = "",
	@SerialName("premiereRussia")
	val premiereRussia: String = "",
	@SerialName("premiereWorld")
	val premiereWorld: String = "",
	@SerialName("actors")
	val actors: List<CastBaseDto> = emptyList(),
	@SerialName("actors_dubl")
	val actorsDubbing: List<CastBaseDto> = emptyList(),
	@SerialName("directors")
	val directors: List<CastBaseDto> = emptyList(),
	@SerialName("scenario")
	val scenario: List<CastBaseDto> = emptyList(),
	@SerialName("producer")
	val producer: List<CastBaseDto> = emptyList(),
	@SerialName("operator")
	val operator: List<CastBaseDto> = emptyList(),
	@SerialName("composer")
	val composer: List<CastBaseDto> = emptyList(),
	@SerialName("sequels")
	val sequels: List<SequelDto> = emptyList(),
	@JsonNames("series_canceled")
	val canceled: Boolean = false,
	@JsonNames("series_finished")
	val finished: Boolean = false,
	@SerialName("nextEpisode")
	val nextEpisode: String = "",
	@SerialName("lgbt")
	val lgbt: Boolean = false,
	@SerialName("adver")
	val adver: Boolean = false,
	@SerialName("seasons")
	val seasonsDescriptions: List<Season> = emptyList(),
	@Transient
	var watchedTimestamp: Long = 0L,
	@Transient
	val playerUrls: MoviePlayerUrls? = null,
	@Transient
	val player2Urls: List<MoviePlayer2Urls> = emptyList(),
	@Transient
	val torrentUrls: List<TorrentUrl> = emptyList(),
) {
	// One season's number and episodes, read from the "season" and "series" keys. A missing season
	// number decodes as "?".
	@Serializable
	data class Season(
		@SerialName("season")
		val number: String = "?",
		@SerialName("series")
		val episodes: List<Episode> = emptyList()
	) {
		/**
		 * A missing episode number decodes as "?", while the other fields stay null when absent.
		 */
		@Serializable
		data class Episode(
			@SerialName("episode")
			val number: String = "?",
			@SerialName("snap")
			val image: String? = null,
			@SerialName("title")
			val name: String? = null,
			@SerialName("descr")
			val description: String? = null,
			@SerialName("date")
			val release: String? = null
		)
	}
}
