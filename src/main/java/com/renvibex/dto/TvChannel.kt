/*
 * Holds a channel decoded by kotlinx.serialization, mapping JSON keys onto fields and deriving
 * online status and program times from the raw strings on each access.
 */
package com.renvibex.dto

import java.time.ZonedDateTime
import java.util.Date

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TvChannel(
    val id: Int,
    val name: String,
    val logo: String,
    val url: String,

    @SerialName(value = "online")
    val rawOnlineString: String? = null,

    @SerialName(value = "tvg-id")
    val rawTvProgramString: String? = null,

    @SerialName(value = "timeshift")
    val canRewind: Boolean = false,

    @SerialName(value = "past")
    val pastTvProgram: List<TvProgram> = listOf(),

    @SerialName(value = "current")
    val currentTvProgram: TvProgram? = null,

    @SerialName(value = "future")
    val futureTvProgram: List<TvProgram> = listOf()
) {
    /**
     * "append" counts as online too, though such a channel still needs an external player.
     */
    val isOnline: Boolean
        get() = rawOnlineString == "true" || rawOnlineString == "append"

    /**
     * True for null and for anything but exactly "true".
     */
    val isExternalPlayerNeeded: Boolean
        get() = rawOnlineString != "true"

    /**
     * A null, empty or whitespace-only tvg-id means there is no program guide.
     */
    val hasTvProgram: Boolean
        get() = !rawTvProgramString.isNullOrBlank()

    @Serializable
    data class TvProgram(
        val title: String,

        @SerialName(value = "start")
        val rawStart: String,

        @SerialName(value = "stop")
        val rawStop: String
    ) {
        // Re-parsed on each access, and the text needs an offset or zone:
        // 2020-01-01T10:00:00+02:00 gives epoch second 1577865600, times 1000 for the Date's
        // milliseconds. Bad text throws DateTimeParseException.
        val start: Date
            get() = Date(ZonedDateTime.parse(rawStart).toEpochSecond() * 1000)

        val stop: Date
            get() = Date(ZonedDateTime.parse(rawStop).toEpochSecond() * 1000)
    }
}
