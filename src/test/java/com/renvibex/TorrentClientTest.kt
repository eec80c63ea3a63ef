/*
 * Drives the app's torrent client end to end under Robolectric. TorrentService is built by hand
 * and handed to the app's bound service connection, so the repository's calls reach this instance,
 * and the service's answers come back through the main looper. The test fetches a magnet's
 * metadata from the server StubServer starts and downloads one file of it, checked against
 * stubs/torrents/renvibex-sample. It then streams files through TorrentHotReader, online and after
 * the client is stopped, and checks that saved torrents are added back on a restart. Every wait
 * idles the main looper, because the service's replies are only delivered there.
 */
package com.renvibex

import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import com.renvibex.repository.TorrentHotReader
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.libtorrent4j.Sha1Hash
import org.libtorrent4j.TorrentInfo
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TorrentClientTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val repository = app.mainRepository
    /**
     * The source files of the torrent; downloaded and streamed bytes are compared with them.
     */
    private val swarm = File("stubs/torrents/renvibex-sample")

    /**
     * Polls done every 20 ms and idles the main looper between checks, so posted service replies
     * and status updates get to run; it fails with the label what after 20 s.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "timed out: $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Reads chunks of up to 5000 bytes until read gives null, and writes only the pair's count of
     * bytes from each returned array.
     */
    private suspend fun readAll(reader: TorrentHotReader) = ByteArrayOutputStream().apply {
        while (true) reader.read(5000)?.let { write(it.first, 0, it.second) } ?: break
    }.toByteArray()

    // Off the main thread, whose looper carries the service's answers
    private fun <T> onIo(block: suspend () -> T): T {
        // The block runs on an IO thread while this thread keeps idling the main looper through
        // waitFor. Awaiting only after completion returns the result or rethrows the block's
        // failure without ever blocking the looper the block depends on.
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        waitFor("io") { job.isCompleted }
        return runBlocking { job.await() }
    }

    @Test
    fun clientFetchesAMagnetDownloadsStreamsAndRestoresItsTorrents() = runBlocking {
        StubServer.start()
        Preferences(app).torrentMainSwitchEnabled = true
        // An activity's view model going away leaves the app-wide service connection in place
        ViewModelStore().apply {
            ViewModelProvider(this, viewModelFactory { initializer { AppViewModel(app, repository) } })[AppViewModel::class.java]
        }.clear()
        assertTrue(shadowOf(app).unboundServiceConnections.isEmpty())
        // Once the bind of App start is answered, the handle is pointed at a service the test drives
        shadowOf(Looper.getMainLooper()).idle()
        // Created here rather than by the system, so the test holds the instance and delivers its
        // start commands itself through the controller.
        val controller = Robolectric.buildService(TorrentService::class.java).create()
        // single() also checks that exactly one connection is bound.
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, TorrentService::class.java), controller.get().onBind(Intent()))
        // A second client, registered beside the app's own, gets the status broadcasts as well
        val statuses = mutableListOf<Boolean>()
        // Each onBind gives a binder to the same service instance. The register message's replyTo
        // is a main-looper handler that records the enabled flag of every status update.
        Messenger(controller.get().onBind(Intent())).send(Message.obtain(null, TorrentService.CMD_REGISTER_CLIENT).apply {
            replyTo = Messenger(Handler(Looper.getMainLooper()) {
                if (it.what == TorrentService.MSG_STATUS_UPDATED) statuses += it.data.getBoolean(TorrentService.EXTRA_ENABLED)
                true
            })
        })
        // Asks the repository to start the client, then feeds the start intent it recorded to the
        // service through the controller, since the system does not run it here; it waits until
        // the status pair equals true to false.
        fun start() {
            repository.startTorrentClient("test")
            controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
            waitFor("client started") { repository.torrentClientStatus.value == (true to false) }
        }
        // Sends ACTION_STOP as a start command with start id 2 and waits for the status pair false
        // to false.
        fun stop() {
            controller.withIntent(Intent(app, TorrentService::class.java).setAction(TorrentService.ACTION_STOP)).startCommand(0, 2)
            waitFor("client stopped") { repository.torrentClientStatus.value == (false to false) }
        }
        start()
        // The second client must also have been told that the client is enabled.
        waitFor("second client's status") { statuses.lastOrNull() == true }

        repository.getPlayerInfo().first()
        repository.cacheMovie(repository.getFullMovie("1001")!!)
        val link = repository.getTorrentUrls("1001")!!.first().link
        // Runs through onIo, so the main looper keeps delivering the service's replies while the
        // metadata is fetched.
        val metadata = onIo { repository.requestFilesForMagnet(link, "1001").first() }!!
        val info = TorrentInfo(metadata.metadata)
        // The file order fixes the indexes used below: 0 is sample.mp4 and 2 is readme.txt.
        assertEquals(listOf("sample.mp4", "trailer.mp4", "readme.txt"), (0 until info.numFiles()).map { info.files().fileName(it) })

        // Only file 0 is selected, so sample.mp4 must match its source byte for byte and
        // readme.txt must not be written.
        repository.setTorrentFilesToDownload(metadata.hash, listOf(0))
        val sample = File(swarm, "sample.mp4").readBytes()
        val file = File(TorrentService.getTorrentsDir(app), "renvibex-sample/sample.mp4")
        waitFor("download") { file.exists() && file.readBytes().contentEquals(sample) }
        assertFalse(File(file.parentFile, "readme.txt").exists())

        // Takes the previous reader (null at first), the info hash, a byte offset and a file
        // index; the returned reader is used from then on.
        var reader = repository.getOrUpdateHotReader(null, metadata.hash, 0, 0)
        assertArrayEquals(sample, onIo { readAll(reader) })
        reader = repository.getOrUpdateHotReader(reader, metadata.hash, 0, 2)
        assertArrayEquals(File(swarm, "readme.txt").readBytes(), onIo { readAll(reader) })

        stop()
        // Offline, from the file on disk, after seeking twice
        reader = repository.getOrUpdateHotReader(reader, metadata.hash, 0, 0)
        // With the client stopped, the reader is read directly on this thread.
        assertArrayEquals(sample, readAll(reader))
        // Seeks forward and then back: for at = 100000 and then 50000, a 10-byte read must equal
        // sample[at until at + 10].
        for (at in listOf(100_000, 50_000)) {
            reader = repository.getOrUpdateHotReader(reader, metadata.hash, at.toLong(), 0)
            assertArrayEquals(sample.copyOfRange(at, at + 10), reader.read(10)!!.first)
        }

        // Saved before the restart: another torrent, and one the session finds no torrent for
        val other = String(metadata.metadata, Charsets.ISO_8859_1).replace("renvibex-sample", "renvibex-sampl2")
            .toByteArray(Charsets.ISO_8859_1)
        // The name changes inside the bencoded info dictionary, so the info hash differs from the
        // first torrent's. Both names are 15 characters, so the length prefixes stay valid, and
        // ISO-8859-1 maps each byte to one char and back, which leaves the binary parts unchanged.
        val otherHash = TorrentInfo(other).infoHash().toHex()
        repository.saveTorrentMetadata(otherHash, "1001", other)
        // Stored under a hash that does not match its metadata.
        repository.saveTorrentMetadata("0".repeat(40), "1001", other)
        start()
        // Both the downloaded torrent and the one that was only saved are found in the restarted
        // session.
        for (hash in listOf(metadata.hash, otherHash)) assertNotNull(controller.get().sessionManager!!.find(Sha1Hash.parseHex(hash)))
        stop()
    }
}
