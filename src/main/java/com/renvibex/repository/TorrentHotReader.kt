/*
 * Reads the bytes of one file inside a torrent, starting from a byte offset that every read moves
 * forward. It reads either from the downloaded file on disk or, for the (true, false) client
 * status, piece by piece through the torrent service. The torrent metadata, the file's position
 * and the disk stream are loaded lazily and kept in fields. updatePlayerOffset closes the disk
 * stream, so the next disk read reopens it at the new offset.
 */
package com.renvibex.repository

import com.renvibex.TorrentServiceHandle
import com.renvibex.db.MainDB
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.flow.first
import org.libtorrent4j.TorrentInfo

class TorrentHotReader internal constructor(
    val hash: String,
    private var playerOffset: Long,

    val fileIndex: Int,
    private val mainDb: MainDB,
    private val torrentDir: File,
    private val torrentServiceHandle: TorrentServiceHandle,
) {
    private var isClosed = false
    private var torrentInfo: TorrentInfo? = null
    /**
     * Offset of this file within the torrent's concatenated data, its size, and its path under
     * torrentDir.
     */
    private var fileOffsetSizeAndPath: Triple<Long, Long, File>? = null
    private var offlineFileStream: FileInputStream? = null

    private var writeToCache2 = false
    /**
     * Index -1 marks an empty slot, since no piece index is negative.
     */
    private var pieceCache1: Pair<Int, ByteArray> = -1 to ByteArray(0)
    private var pieceCache2: Pair<Int, ByteArray> = -1 to ByteArray(0)

    private suspend fun getTorrentInfo(): TorrentInfo? {
        torrentInfo?.let { return it }

        // A missing row gives null and nothing is cached, so a later call tries the database
        // again.
        val torrentMetadataData = mainDb.torrentDao.get(hash) ?: return null

        torrentInfo = TorrentInfo(torrentMetadataData.metadata)
        return torrentInfo
    }

    private suspend fun getFileOffsetSizeAndPath(): Triple<Long, Long, File>? {
        fileOffsetSizeAndPath?.let { return it }

        val torrentInfo = getTorrentInfo() ?: return null
        val originalFiles = torrentInfo.files()
        val fileOffset = originalFiles.fileOffset(fileIndex)
        val fileSize = originalFiles.fileSize(fileIndex)
        val file = File(torrentDir, originalFiles.filePath(fileIndex))
        fileOffsetSizeAndPath = Triple(fileOffset, fileSize, file)
        return fileOffsetSizeAndPath
    }

    private suspend fun getOfflineFileStream(): FileInputStream? {
        offlineFileStream?.let { return it }

        val fileParams = getFileOffsetSizeAndPath() ?: return null
        // Resetting the flag lets close() release this new stream.
        isClosed = false
        return FileInputStream(fileParams.third).apply { skip(playerOffset) }.also { offlineFileStream = it }
    }

    /**
     * Closing drops the disk stream, so the next disk read reopens it and skips to the new offset.
     */
    fun updatePlayerOffset(newPlayerOffset: Long) {
        close()
        playerOffset = newPlayerOffset
    }


    /**
     * Null until metadata is available; otherwise the bytes between the offset and the end of the
     * file.
     */
    suspend fun remain(): Long? = getFileOffsetSizeAndPath()?.run {
        (second - playerOffset)
    }

    suspend fun read(length: Int): Pair<ByteArray, Int>? {
        val array = ByteArray(length)

        // Unless the client reports the (true, false) status, read straight from the file on disk
        if (torrentServiceHandle.clientStatus.value != true to false) {
            val stream = getOfflineFileStream() ?: return null
            // The end of the file ends the stream (null)
            val readCount = stream.read(array).takeIf { it >= 0 } ?: return null
            playerOffset += readCount
            return array to readCount
        }
        // Streaming reads move playerOffset, so the next offline read must reopen at that offset
        close()

        val torrentInfo = getTorrentInfo() ?: return null
        val fileParams = getFileOffsetSizeAndPath() ?: return null
        if (playerOffset >= fileParams.second) return null
        // Example: file offset 100000, playerOffset 70000 and piece length 65536 give
        // torrentOffset 170000, piece 2 and pieceOffset 38928.
        val torrentOffset = fileParams.first + playerOffset
        val pieceLength = torrentInfo.pieceLength()
        val pieceIndex = (torrentOffset / pieceLength).toInt()
        val pieceOffset = (torrentOffset - pieceLength.toLong() * pieceIndex).toInt()
        // Two-slot piece cache, filled alternately
        val cachedPiece = when {
            pieceCache1.first == pieceIndex -> pieceCache1.second
            pieceCache2.first == pieceIndex -> pieceCache2.second
            else -> {
                // Requests the piece, then suspends until piecesFlow emits data for this hash and
                // index.
                torrentServiceHandle.readPiece(hash, pieceIndex)
                torrentServiceHandle.piecesFlow.first { it.first == hash && it.second == pieceIndex }.third.also {  piece ->
                    if(writeToCache2) pieceCache2 = pieceIndex to piece else pieceCache1 = pieceIndex to piece
                    // Alternating slots means a new piece always replaces the older of the two
                    // cached pieces.
                    writeToCache2 = !writeToCache2
                }
            }
        }

        // A read never crosses a piece boundary. In the example, 65536 - 38928 = 26608 bytes are
        // left, so a larger request returns only 26608.
        var remainingLength = minOf(cachedPiece.size - pieceOffset.toLong(), fileParams.second - playerOffset).toInt()
        // A count of 0 is returned as a result, not as null.
        val acceptedLength = if (remainingLength <= 0) {
            0
        } else {
            val readableLength = minOf(remainingLength, length)
            if (readableLength > 0) {
                System.arraycopy(cachedPiece, pieceOffset, array, 0, readableLength)
                readableLength
            } else {
                0
            }
        }
        playerOffset += acceptedLength
        return array to acceptedLength

    }


    fun close() {
        // Repeated calls do nothing until a new stream is opened.
        if (isClosed) return

        offlineFileStream?.close()
        offlineFileStream = null
        isClosed = true
    }
}
