/*
 * Holds an image string and a link, serialized under the JSON keys qrpic and qrlink.
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegistrationInfo(
    @SerialName("qrpic")
    val image: String,
    @SerialName("qrlink")
    val link: String
)
