/*
 * Torrent metadata bytes tied to a movie id and selected file indexes; WithMovie pairs one with
 * its MovieDto.
 */
package com.renvibex.dto

data class TorrentMetadata(
    val hash: String,
    val movieId: String,
    val metadata: ByteArray,
    val hasAnythingOnDisk: Boolean = false,
    val selectedFiles: List<Int> = emptyList(),
) {
    data class WithMovie(
        val item: TorrentMetadata,
        val movie: MovieDto,
    )

    /**
     * Only hash counts, so entries differing in bytes or selection still match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TorrentMetadata) return false

        if (hash != other.hash) return false

        return true
    }

    override fun hashCode(): Int {
        return hash.hashCode()
    }
}
