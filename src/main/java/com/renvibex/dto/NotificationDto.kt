/*
 * Decodes notification JSON with kotlinx.serialization, where the nested wrapper reads the array
 * under "notif_list".
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Only id is required, and rating can also be read from the key "overl_rating" when decoding.
 */
@Serializable
data class NotificationDto(
    val id: String,
    val title: String = "",
    val genres: String = "",
    @JsonNames("overl_rating") val rating: String? = null,
    val poster: String? = null,
) {
    @Serializable
    data class NotificationListWrapper(
        @SerialName("notif_list") val list: List<NotificationDto>
    )
}
