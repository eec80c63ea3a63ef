/*
 * Decodes one page of movies from JSON, where absent fields mean no next page and no items.
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MoviesPage(
    @SerialName("next_page") val nextPageUrl: String? = null,
    val items: List<MovieDto> = emptyList(),
)
