/*
 * Request body carrying a single integer rating, serializable by kotlinx.serialization.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class MovieRatingRequest(val rating: Int)
