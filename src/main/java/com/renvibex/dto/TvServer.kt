/*
 * Serializable server entry whose id is read from the JSON key "_id".
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TvServer(
    @SerialName("_id") val id: Int,
    val name: String = "???",
    val domain: String
)
