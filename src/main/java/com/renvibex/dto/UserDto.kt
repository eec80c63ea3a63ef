/*
 * Holds a user's profile and notification flags for kotlinx serialization, where only id is
 * required.
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: Int,
    val name: String = "",
    val group: Int = 0,
    val mail: String = "",
    val telegramId: String = "",
    @SerialName("notif_email")
    val notificationsMail: Boolean = false,
    @SerialName("notif_tg")
    val notificationsTelegram: Boolean = false,
    val tvToken: String? = null
) {
    /**
     * Groups 1 to 3 count as premium, so the default group 0 does not.
     */
    val isPremium: Boolean get() = group in 1..3
}
