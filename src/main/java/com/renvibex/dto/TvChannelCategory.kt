/*
 * Serializable category record pairing a numeric id with a display name.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class TvChannelCategory(
    val id: Int,
    val name: String
)
