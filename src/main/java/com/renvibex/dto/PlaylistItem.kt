/*
 * Plain data records for playlist entries, where WithData pairs an entry with its movie and an
 * optional watched part id.
 */
package com.renvibex.dto

data class PlaylistItem(
    val id: Int? = null,
    val movieId: String,
    val url: String,
    val season: String?,
    val episode: String?,
    val voice: String?,
) {
    data class WithData(
        val item: PlaylistItem,
        val movie: MovieDto,
        val watchedPartId: Int?,
    )
}
