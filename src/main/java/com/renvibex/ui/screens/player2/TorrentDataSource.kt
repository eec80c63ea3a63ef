/*
 * Media3 data source that streams a torrent file through a hot reader obtained from
 * MainRepository. open parses a torrent URI, with the info hash as its authority and an optional
 * file query parameter, and asks the repository for a reader at the requested offset. read then
 * copies chunks from that reader, and close shuts it down. Suspending repository calls are bridged
 * with runBlocking on the IO dispatcher, which blocks the player's loading thread.
 */
package com.renvibex.ui.screens.player2

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import com.renvibex.repository.MainRepository
import com.renvibex.repository.TorrentHotReader
import java.lang.System.arraycopy
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

@UnstableApi
class TorrentDataSource(private val mainRepository: MainRepository) : BaseDataSource(false) {

    private var hotReader: TorrentHotReader? = null

    private var uri: Uri? = null

    override fun open(dataSpec: DataSpec): Long {
        if (dataSpec.uri.scheme != "torrent") {
            throw PlaybackException("Not a torrent url", null, -6)
        }

        uri = dataSpec.uri

        // Negative positions are clamped to 0; file=2 in the query selects file index 2, and a
        // missing or non-numeric value gives 0.
        val init = dataSpec.position.coerceAtLeast(0L)
        val infoHash = dataSpec.uri.authority ?: return C.LENGTH_UNSET.toLong()
        val fileIndex = dataSpec.uri.getQueryParameter("file")?.toIntOrNull() ?: 0

        return runBlocking(Dispatchers.IO) {
            // The previous reader, kept even after close, is passed back so the repository can
            // reuse or replace it; its remain() becomes the reported length.
            hotReader = mainRepository.getOrUpdateHotReader(oldReader = hotReader, hash = infoHash, playerOffset = init, fileIndex = fileIndex)
            hotReader?.remain() ?: C.LENGTH_UNSET.toLong()
        }
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // read(readLength) yields a pair of bytes and a count; with no reader the source reports
        // end of input.
        return (runBlocking(Dispatchers.IO) {
            return@runBlocking hotReader?.read(readLength)
        } ?: return C.RESULT_END_OF_INPUT).let {
            // Copies at most readLength bytes from the start of the returned array, so 8192
            // available with readLength 4096 copies 4096.
            val readDemanded = min(it.second, readLength)
            if (readDemanded <= 0) {
                return 0
            }

            val readBuffer = it.first
            arraycopy(readBuffer, 0, buffer, offset, readDemanded)

            return readDemanded
        }
    }

    override fun getUri(): Uri? {
        return uri
    }

    override fun close() {
        runBlocking(Dispatchers.IO) {
            hotReader?.close()
        }

        // The reader reference stays set so the next open can hand it to the repository.
        uri = null
    }

    /**
     * Each created source is a new instance with its own reader, sharing one repository.
     */
    class TorrentSourceFactory(private val mainRepository: MainRepository) : DataSource.Factory {
        override fun createDataSource(): DataSource {
            return TorrentDataSource(mainRepository = mainRepository)
        }
    }
}
