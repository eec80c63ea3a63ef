/*
 * Serializable wrapper holding a collection's list of MovieDto entries.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class CollectionItems(
    val movies: List<MovieDto>
)
