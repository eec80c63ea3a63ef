package com.renvibex.downloads

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.renvibex.StubServer
import com.renvibex.TestEnv
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** One test: VideoDownloads is one instance per process, as in the app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoDownloadsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store by lazy { VideoDownloads.get(context) }

    @Test
    fun playerDownloadsCompletePauseResumeOpenDeleteAndImport() {
        StubServer.start()
        TestEnv.start(context)

        val done = download("${TestEnv.FILES}/a.mp4", pauseMidway = false).first
        store.open(context, done)
        val opened = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("content://com.renvibex.provider/downloads/video/${done.id}/v.mp4", opened.data.toString())
        store.delete(done.id)
        TestEnv.until { store.find(done.id) == null }
        assertFalse(store.file(done).exists())

        // Resumed with a 206 from the saved bytes: the bytes never went back to 0.
        val (_, resumed) = download("${TestEnv.FILES}/b.mp4?rate=100000", pauseMidway = true)
        assertTrue(resumed.first > 0 && resumed.second >= resumed.first)
        // The server ignores Range: the download starts over from 0.
        assertEquals(0L, download("${TestEnv.FILES}/norange/c.mp4?rate=100000", pauseMidway = true).second.second)

        val old = File(store.directory, "old.mp4").apply { writeBytes(ByteArray(10)) }
        val manager = context.getSystemService(DownloadManager::class.java)!!
        val legacy = manager.enqueue(DownloadManager.Request(Uri.parse("${TestEnv.FILES}/old.mp4")).setDestinationUri(Uri.fromFile(old)))
        shadowOf(shadowOf(manager).getRequest(legacy)).status = DownloadManager.STATUS_SUCCESSFUL
        store.importLegacy()
        assertEquals(VideoDownloadState.COMPLETE to 10L, store.items.value.single { it.name == "old.mp4" }.let { it.state to it.bytes })
    }

    /**
     * Enqueues [url] as the web player does and waits until it is complete with the server's bytes;
     * with [pauseMidway], pauses it once bytes are saved and resumes it. Gives the item and, for a
     * paused one, the bytes at the pause and the fewest bytes seen after the resume.
     */
    private fun download(url: String, pauseMidway: Boolean): Pair<VideoDownload, Pair<Long, Long>> {
        val id = store.enqueue(url, "", "v.mp4", "video/mp4", emptyMap(), emptyList(), emptyList()).id
        var paused = -1L
        if (pauseMidway) {
            TestEnv.until { store.find(id)!!.bytes > 0 }
            store.pause(id)
            paused = store.find(id)!!.bytes
            store.resume(id)
        }
        var least = Long.MAX_VALUE
        TestEnv.until { store.find(id)!!.also { least = minOf(least, it.bytes) }.state == VideoDownloadState.COMPLETE }
        val item = store.find(id)!!
        assertArrayEquals(TestEnv.pattern(300 * 1024), store.file(item).readBytes())
        return item to (paused to least)
    }
}
