/*
 * Serializable cast member record holding a numeric id, a name and a poster string.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class CastBaseDto(
    val id: Int,
    val name: String,
    val poster: String,
)
