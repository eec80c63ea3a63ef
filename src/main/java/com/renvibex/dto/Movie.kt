/*
 * Holds one movie or series entry read from JSON. Annotated properties take their values from
 * differently named JSON keys, and the trailing var properties are excluded from JSON, so only
 * code sets them after parsing.
 */
package com.renvibex.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property except id has a default, so JSON may omit any key but id.
 */
@JsonClass(generateAdapter = true)
data class Movie(
    val id: String,
    val title: String = "",
    @Json(name = "title_en") val titleEnglish: String? = null,
    val year: String = "",
    val genres: String = "",
    val country: String? = null,
    val season: String? = null,
    val series: String? = null,
    val poster: String = "",
    @Json(name = "overl_rating") val rating: String? = null,
    @Json(name = "kp_rating") val ratingKinopoisk: String? = null,
    @Json(name = "imdb_rating") val ratingImdb: String? = null,
    @Json(name = "tmdb_rating") val ratingTmdb: String? = null,
    @Json(ignore = true) var collapseQuality: String? = null,
    @Json(ignore = true) var collapseId: String? = null,
    @Json(ignore = true) var actors: String? = null,
    @Json(ignore = true) var directors: String? = null,
    @Json(ignore = true) var description: String? = null,
    @Json(ignore = true) var watchedTimestamp: Long = 0
)
