/*
 * Emits one metadata value per magnet link: null if no hash can be taken from the link, otherwise
 * the database entry or a fresh reply from the torrent service.
 */
package com.renvibex.repository

import com.renvibex.Utils
import com.renvibex.dto.TorrentMetadata
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal suspend fun MainRepository.requestFilesForMagnet(
    collector: FlowCollector<TorrentMetadata?>,
    link: String,
    movieId: String,
) {
    val hash = Utils.hashFromMagnetLink(link) ?: run {
        collector.emit(null)
        return
    }

    var metadata = mainDb.torrentDao.get(hash)
    // Without a started client no reply would come, so the stored value, possibly null, is emitted
    // instead of waiting.
    if (metadata != null || !torrentServiceHandle.isClientStarted) {
        collector.emit(metadata)
        return
    }

    torrentServiceHandle.requestFilesForMagnet(link, movieId)
    // first suspends until a reply with this hash arrives and skips replies for other magnets.
    torrentServiceHandle.metadataFlow.first { collector.emitMagnetFiles(hash, it) }
}
