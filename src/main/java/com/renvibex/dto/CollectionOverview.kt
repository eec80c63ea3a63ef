/*
 * Serializable collection summary; the poster may be absent and then defaults to null.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class CollectionOverview(
    val id: Int,
    val title: String,
    val poster: String? = null,
)
