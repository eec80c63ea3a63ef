package com.renvibex.dto

/**
 * Records one watched episode by movie, season and episode strings, with an optional id.
 */
data class WatchedPart(
    val id: Int? = null,
    val movieId: String,
    val season: String,
    val episode: String
)
