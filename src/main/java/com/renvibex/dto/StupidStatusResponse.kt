/*
 * Serializable success flag with an optional message, both defaulting when absent.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class StupidStatusResponse(
    val success: Boolean = false,
    val statusMessage: String? = null,
)
