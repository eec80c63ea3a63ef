/*
 * Each upstream list is converted and emitted right inside collect, so this cold flow emits
 * exactly once per upstream list, in order.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.TorrentMetadata
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.libtorrent4j.TorrentInfo

// Maps torrent metadata to (hash, name) pairs, keeping only torrents with data on disk.
class TorrentNamesFlow(
    private val upstream: Flow<List<TorrentMetadata>>,
) : Flow<List<Pair<String, String>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<String, String>>>) {
        upstream.collect { value ->
            collector.emit(
                value.mapNotNull { metadata ->
                    if (metadata.hasAnythingOnDisk) {
                        // Parses the stored metadata to read the torrent's name, once per on-disk
                        // item on every emission.
                        val torrentInfo = TorrentInfo(metadata.metadata)
                        Pair(metadata.hash, torrentInfo.name())
                    } else {
                        // A null drops the entry through mapNotNull, so an empty list is still
                        // emitted when nothing is on disk.
                        null
                    }
                }
            )
        }
    }
}
