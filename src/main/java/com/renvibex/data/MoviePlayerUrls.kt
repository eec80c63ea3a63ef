/*
 * Describes player data read from JSON: an iframe URL, voice-acting labels, trailers, and seasons
 * of episodes, with a Moshi adapter produced for each class. Every field has a default, so missing
 * keys fall back to null or to "?".
 */
package com.renvibex.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoviePlayerUrls(
    @Json(name = "iframe_url") val url: String? = null,
    @Json(name = "voiceActing") val voices: List<String>? = null,
    val trailers: List<Trailer>? = null,
    val seasons: List<Season>? = null
) {
    @JsonClass(generateAdapter = true)
    data class Trailer(
        val name: String? = null,
        @Json(name = "iframe_url") val url: String? = null,
        val season: Int? = null
    )

    /**
     * A missing season or episode number becomes "?" rather than null.
     */
    @JsonClass(generateAdapter = true)
    data class Season(
        @Json(name = "season") val number: String = "?",
        val episodes: List<Episode>? = null
    ) {
        @JsonClass(generateAdapter = true)
        data class Episode(
            @Json(name = "episode") val number: String = "?",
            val name: String? = null,
            @Json(name = "iframe_url") val url: String? = null,
            @Json(name = "voiceActing") val voices: List<String>? = null
        )
    }
}
