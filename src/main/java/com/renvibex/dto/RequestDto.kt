/*
 * Every field has a default, so JSON lacking any of these keys still decodes.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class RequestDto(
    val date: String = "",
    val text: String = "",
    val approved: Int = 0,
    val movieId: String = "",
    val movieTitle: String = ""
)
