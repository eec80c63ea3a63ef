/*
 * Runs MovieDownloadManager and DownloadWorker end to end against the stub server. One test
 * follows a finished download through progress, the downloads list, the FileProvider and deletion.
 * The other cancels a slow download partway and checks that no file remains. Before each test, the
 * server and test environment start and the downloads are read once.
 */
package com.renvibex

import android.app.Application
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import com.renvibex.MovieDownloadManager.DownloadedMovie
import java.io.File
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MovieDownloadManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        StubServer.start()
        TestEnv.start(context)
        // The details screen watches the downloads, which makes the movies folder.
        runBlocking { MovieDownloadManager.downloads(context).first() }
    }

    @Test
    fun movieFileDownloadsWithProgressShowsOpensAndDeletes() = runBlocking {
        val movie = DownloadedMovie("42", "Дубляж", "1", "3")
        // The list is synchronized because an unconfined collector resumes on whatever thread
        // emits progress, while the test reads the list on its own thread after cancelling.
        val progress = Collections.synchronizedList(mutableListOf<Pair<String, Int>>())
        val collector = launch(Dispatchers.Unconfined) { DownloadWorker.downloadingProgress.collect { progress += it } }
        MovieDownloadManager.startDownload("42", "Movie", "Дубляж", "1", "3", "${TestEnv.FILES}/m.mp4", context)
        assertEquals(WorkInfo.State.SUCCEEDED, TestEnv.finished(context, "download/${movie.fileName}").state)
        collector.cancel()
        // The last progress entry has to be this file at MAX_PROGRESS, so the final report reaches
        // collectors before the work counts as succeeded.
        assertEquals(movie.fileName to DownloadWorker.MAX_PROGRESS, progress.last())
        assertEquals(listOf(movie), MovieDownloadManager.downloads(context).first())
        // The saved bytes must equal TestEnv.pattern for 300 * 1024 = 307200 bytes.
        assertArrayEquals(TestEnv.pattern(300 * 1024), movie.getFile(context).readBytes())
        // Played offline through the FileProvider, then deleted as the details screen does.
        assertEquals("content://com.renvibex.provider/movies/${movie.getFile(context).name}", FileProvider.getUriForFile(context, "com.renvibex.provider", movie.getFile(context)).toString())
        assertTrue(movie.getFile(context).delete())
        // Deleting the file alone empties the list, so downloads reflects what is in the folder.
        assertEquals(emptyList<DownloadedMovie>(), MovieDownloadManager.downloads(context).first())
    }

    @Test
    fun cancelledMovieDownloadLeavesNoPartFile() {
        val movie = DownloadedMovie("7", "Дубляж", null, null)
        val part = File(context.filesDir, "${movie.fileName}.part")
        // The rate parameter keeps the body slow, so the cancel arrives mid-transfer, once the
        // part file holds data.
        MovieDownloadManager.startDownload("7", "Movie", "Дубляж", null, null, "${TestEnv.FILES}/c.mp4?rate=200000", context)
        TestEnv.until { part.length() > 0 }
        MovieDownloadManager.cancelDownload(movie.fileName, context)
        assertEquals(WorkInfo.State.CANCELLED, TestEnv.finished(context, "download/${movie.fileName}").state)
        Thread.sleep(1500) // the rest of the body, had the worker gone on
        // After cancellation neither the partial file nor a finished file may exist.
        assertFalse(part.exists() || movie.getFile(context).exists())
    }
}
