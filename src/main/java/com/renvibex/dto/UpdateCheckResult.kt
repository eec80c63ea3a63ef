/*
 * Serializable update-check reply with an integer version, nullable changelog and url.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCheckResult(
    val version: Int,
    val changelog: String?,
    val url: String
)
