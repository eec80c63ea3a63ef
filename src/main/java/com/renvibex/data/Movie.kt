package com.renvibex.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Модель данных фильма.
 */
@JsonClass(generateAdapter = true)
data class Movie(
    val title: String = "",
    @Json(name = "title_en")
    val titleEnglish: String? = null,
    val year: String = "",
    val genres: String = "",
    val country: String? = null,
    val duration: String? = null,
    val season: String? = null,
    val series: String? = null,
    @Json(name = "collapse_quality")
    val quality: String? = null,
    @Json(name = "kinopoisk_id")
    val kinopoiskId: String = "",
    @Json(name = "overl_rating")
    val rating: String? = null,
    @Json(name = "kp_rating")
    val ratingKinopoisk: String? = null,
    @Json(name = "imdb_rating")
    val ratingImdb: String? = null,
    @Json(name = "tmdb_rating")
    val ratingTmdb: String? = null,
    val actors: String? = null,
    val directors: String? = null,
    val poster: String = "",
    val description: String? = null,
)
