/*
 * Wraps a single token string in a kotlinx-serializable payload.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTokenRequest(
    val token: String
)
