/*
 * Reads torrent entries from JSON whose keys may be capitalized, and turns a list of them into UI
 * torrent buttons. An entry whose magnet hash is among the downloaded torrents is flagged as
 * downloaded. Downloaded torrents that match no entry become bare magnet buttons placed ahead of
 * the rest.
 */
package com.renvibex.dto

import com.renvibex.Utils
import com.renvibex.ui.screens.details.MovieUrlItem
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class TorrentUrl(
    @JsonNames("Link") val link: String = "???",
    @JsonNames("Name") val name: String? = null,
    @JsonNames("Format") val format: String? = null,
    @JsonNames("Video") val video: String? = null,
    @JsonNames("Audio") val audio: String? = null,
    @JsonNames("Size") val size: String? = null,
    @JsonNames("Parser") val parser: String? = null
) {
    companion object {
        fun createMovieUrlItems(torrentUrls: List<TorrentUrl>, downloadedTorrentsHashAndName: Map<String, String>): List<MovieUrlItem> {

            // The copy lets matched hashes be removed without changing the caller's map, so only
            // unmatched downloads remain afterwards.
            val downloadedTorrentsHash: MutableMap<String, String> =
                downloadedTorrentsHashAndName.toMutableMap()

            val movieUrlMapped = torrentUrls.map { url ->
                val hash = Utils.hashFromMagnetLink(url.link)
                // remove both checks and consumes the hash, so if two entries share a hash, only
                // the first is marked downloaded.
                val name = downloadedTorrentsHash.remove(hash)
                MovieUrlItem.TorrentButton(
                    url.link,
                    name != null,
                    url.name,
                    url.format,
                    url.video,
                    url.audio,
                    url.size
                )
            }

            val localOnlyDownloadedTorrents = downloadedTorrentsHash.entries.map {
                // The hash is uppercased, e.g. key abc1 yields magnet:?xt=urn:btih:ABC1.
                val link = "magnet:?xt=urn:btih:${it.key.uppercase()}"
                MovieUrlItem.TorrentButton(link, true, it.value)
            }



            return localOnlyDownloadedTorrents + movieUrlMapped
        }
    }

}
