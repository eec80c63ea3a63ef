/*
 * Passes one metadata reply to the collector only when its hash matches, emitting TorrentMetadata
 * or null for missing bytes.
 */
package com.renvibex.repository

import com.renvibex.dto.TorrentMetadata
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<TorrentMetadata?>.emitMagnetFiles(
    hash: String,
    reply: Triple<String, String, ByteArray?>,
): Boolean {
    // Returning false tells the caller this reply belongs to another magnet.
    if (reply.first != hash) return false
    val (_, movieId, metadata) = reply
    if (metadata != null) {
        emit(TorrentMetadata(hash, movieId, metadata))
    } else {
        emit(null)
    }
    return true
}
