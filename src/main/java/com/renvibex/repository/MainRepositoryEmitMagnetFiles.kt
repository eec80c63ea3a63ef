package com.renvibex.repository

import com.renvibex.dto.TorrentMetadata
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<TorrentMetadata?>.emitMagnetFiles(
    hash: String,
    triple: Triple<String, String, ByteArray?>,
): Boolean {
    // Other hashes return false without emitting, so a waiting first keeps collecting.
    if (triple.first != hash) return false
    val (_, title, files) = triple
    if (files != null) {
        emit(TorrentMetadata(hash, title, files))
    } else {
        emit(null)
    }
    return true
}
