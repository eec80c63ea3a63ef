/*
 * Deserializable sequel record whose rating is read from the "overl_rating" JSON key.
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SequelDto(
    val id: Int,
    val title: String,
    val genres: String,
    @SerialName("overl_rating")
    val rating: String,
    val poster: String,
) {
    /**
     * Converts the numeric id to a string to build a MovieDto.
     */
    fun mapToMovieDto() = MovieDto(id.toString(), title, genres = genres, rating = rating, poster = poster)
}
