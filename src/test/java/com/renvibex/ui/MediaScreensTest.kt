/*
 * Robolectric UI tests of downloads, the playlist, Player2 and the torrent files screen, each
 * reached through the drawer or a details page. The tests set up state directly through the
 * repository, VideoDownloads, the system DownloadManager and the shadowed network, then drive the
 * Compose UI and check both the screen and the stored data. Private helpers poll under a real-time
 * deadline while advancing the main clock, press Back until a target appears, and act on buttons
 * within a row or a dialog. The torrent service is started by hand through reflection into the
 * shadow instrumentation, because Robolectric only records service starts.
 */
package com.renvibex.ui

import android.app.DownloadManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.renvibex.AppUiTest
import com.renvibex.AppViewModel
import com.renvibex.MovieDownloadManager.DownloadedMovie
import com.renvibex.Preferences
import com.renvibex.TestEnv
import com.renvibex.TorrentService
import com.renvibex.downloads.VideoDownloads
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast

/** Downloads, playlist and the torrent files screen, reached from the start as a user does. */
class MediaScreensTest : AppUiTest() {
    /**
     * A getter, so each access reads the application's current repository.
     */
    private val repository get() = app.mainRepository

    /**
     * Dismisses the update prompt before each test.
     */
    @Before
    fun dismissUpdate() = click("Отмена")

    @Test
    fun downloadedMoviesAndTorrentsShowAndOpenDetails() {
        // Read relative to the working directory, from the test stubs.
        val sample = File("stubs/torrents/renvibex-sample.torrent").readBytes()
        runBlocking {
            cache("1001", "1002", "1003")
            // A one-byte file makes movie 1002's dubbed download exist on disk.
            DownloadedMovie("1002", "Дубляж", "1", "1").getFile(app).writeBytes(ByteArray(1))
            // The 40-character keys stand for torrent hashes; 1001 has metadata with its file 0
            // chosen.
            repository.saveTorrentMetadata("a".repeat(40), "1001", sample)
            repository.setTorrentFilesToDownload("a".repeat(40), listOf(0))
            repository.saveTorrentMetadata("b".repeat(40), "1003", sample) // opened, nothing chosen
        }
        openSection("Загрузки")
        // Waits for both downloaded titles, and for Мультфильмы, which home shows, to be gone.
        until { screenTexts().let { "Тихая гавань" in it && "Северный рейс" in it && "Мультфильмы" !in it } } // home has left
        // Movie 1003's torrent has no chosen file, so its title stays off the list.
        assertFalse("Звёздный путь домой" in screenTexts())
        // 8.1 is the rating on movie 1002's card, which opens its details.
        click("8.1")
        waitFor("Следователь возвращается в родной портовый город.")
    }

    @Test
    fun playerDownloadsPauseResumeOpenAndDeleteAfterConfirming() {
        TestEnv.start(app)
        val store = VideoDownloads.get(app)
        // Queues a clip in the app's own downloader, served from TestEnv's file address.
        store.enqueue("${TestEnv.FILES}/p.mp4?rate=20000", "Клип", "p.mp4", "video/mp4", emptyMap(), emptyList(), emptyList())
        // a file of the system downloader, imported when the screen opens
        val old = File(store.directory, "old.mp4").apply { writeBytes(ByteArray(10)) }
        val manager = app.getSystemService(DownloadManager::class.java)!!
        // A system download that points at old.mp4; marking it successful in the shadow lets the
        // screen import it as finished.
        val legacy = manager.enqueue(DownloadManager.Request(Uri.parse("${TestEnv.FILES}/old.mp4")).setDestinationUri(Uri.fromFile(old)))
        shadowOf(shadowOf(manager).getRequest(legacy)).status = DownloadManager.STATUS_SUCCESSFUL
        openSection("Загрузки")
        waitFor("Скачивается")
        // clickIn picks the button in the clip's own row, since every item has the same buttons.
        clickIn("Клип", "Пауза")
        waitFor("Приостановлено")
        clickIn("Клип", "Продолжить")
        waitFor("Скачивается")
        click("Открыть")
        // Opening the imported file shows a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        old.delete()
        click("Открыть")
        // Once the file is gone, the same button shows a toast instead.
        assertEquals("Файл недоступен на устройстве", ShadowToast.getTextOfLatestToast())
        clickIn("Клип", "Удалить")
        confirm("Удалить загрузку?", "Удалить")
        // Polls the store itself, since the deletion ends there and not only on screen.
        until { store.items.value.none { it.title == "Клип" } }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun playlistKeepsItsOrderMovesPlaysFromAnEntryDeletesAndClears() {
        runBlocking {
            cache("1001", "1002", "1003")
            repository.addToPlaylist("1001", "https://videohost.example/1001", null, null, "Дубляж")
            // Only this entry has season 1 and episode 2; the other two have neither.
            repository.addToPlaylist("1002", "https://videohost.example/1002", "1", "2", "Оригинал")
            repository.addToPlaylist("1003", "https://videohost.example/1003", null, null, "Субтитры")
        }
        // Keeps the entry texts, which end in ":null" or " 1:2", and compares the words before
        // their first space with the expected voices; for example "Оригинал … 1:2" gives
        // "Оригинал", and no arguments waits for an empty list.
        fun entries(vararg voices: String) = until { screenTexts().filter { it.endsWith(":null") || it.endsWith(" 1:2") }.map { it.substringBefore(' ') } == voices.toList() }
        openSection("Плейлист")
        entries("Дубляж", "Оригинал", "Субтитры")
        // Focus on the first drag handle and a D-pad Down move that entry one place down.
        rule.onAllNodes(hasText("≡"))[0].apply { performSemanticsAction(SemanticsActions.RequestFocus) }.performKeyInput { pressKey(Key.DirectionDown) }
        entries("Оригинал", "Дубляж", "Субтитры")
        backTo("Северный рейс") // home
        openSection("Плейлист")
        entries("Оригинал", "Дубляж", "Субтитры") // as stored
        // After the move, the second play button belongs to Дубляж of movie 1001, Северный рейс.
        rule.onAllNodes(hasText("▶"))[1].performClick()
        showPlayerControls()
        // Robolectric's WebView runs no script: the page's video answers Player2's poll here
        await("Player2's poll") { webView(rule.activity.window.decorView)?.let { shadowOf(it).lastEvaluatedJavascriptCallback } }
            .onReceiveValue("[false,0,true,0,60000]")
        waitFor("Северный рейс")
        // The previous entry is Оригинал of movie 1002 at season 1, episode 2.
        click("Предыдущий эпизод")
        waitFor("Тихая гавань [S1 E2]")
        // Presses Back until the playlist screen is shown again.
        backTo("Очистить плейлист")
        rule.onAllNodes(hasContentDescription("Удалить"))[2].performClick() // the third entry
        confirm("Вы действительно", "Удалить")
        // The third entry, Субтитры, has gone, and the order of the other two is kept.
        entries("Оригинал", "Дубляж")
        click("Очистить плейлист")
        confirm("Вы действительно", "Очистить")
        entries()
    }

    @Test
    fun aMagnetListsItsFilesDownloadsTheTickedOnePlaysItAndDeletesIt() {
        // (its stop when downloads finish races the session's end, see TorrentService.stopIfNeeded)
        Preferences(app).apply { torrentMainSwitchEnabled = true; torrentStopOnDownloadFinish = false }
        // The torrent screen needs the server variables, which load only once the network is
        // online.
        goOnline()
        click("7.4")
        // Clicks the Торрент tab until its releases have loaded.
        while (rule.onAllNodes(hasText("WEB-DL", substring = true)).fetchSemanticsNodes().isEmpty()) click("Торрент")
        click("WEB-DL 1080p")
        waitFor("Запуск торрент-клиента")
        // The client asks to start; the intent has to be delivered by hand.
        val service = startTorrentService()
        waitFor("trailer.mp4")
        // Ticks the first file, which starts its download.
        rule.onAllNodes(isToggleable())[0].performClick()
        waitFor("Загружено: 87%") // 7 of 8 pieces: the last holds only the other files
        val file = File(TorrentService.getTorrentsDir(app), "renvibex-sample/sample.mp4")
        // The downloaded file must match the stub byte for byte.
        assertArrayEquals(File("stubs/torrents/renvibex-sample/sample.mp4").readBytes(), file.readBytes())
        click("sample.mp4") // the external player, by default
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "content://com.renvibex.provider/torrents/renvibex-sample/sample.mp4", view.action to view.dataString)
        // Playing the file marks movie 1001 as watched.
        until { runBlocking { repository.getWatched().first() }.map { it.id } == listOf("1001") }
        // From now on the file opens in the app's own player instead of an external one.
        Preferences(app).torrentExternalPlayer = false
        click("sample.mp4")
        showPlayerControls()
        waitFor(" Р: ") // the status of the torrent the item names
        backTo("Удалить контент")
        click("Удалить контент")
        waitFor("Трейлеры") // details
        // Deleting removes both the file on disk and every stored torrent.
        until { !file.exists() && runBlocking { repository.getAllTorrents() }.isEmpty() }
        // Stops the service with startId 2, following the start with 1.
        service.onStartCommand(Intent(app, TorrentService::class.java).setAction(TorrentService.ACTION_STOP), 0, 2)
        // The client status pair must fall back to (false, false).
        until { repository.torrentClientStatus.value == (false to false) }
    }

    private fun until(done: () -> Boolean) {
        // A deadline of 20 s of real time, unlike HomeTest's fixed count of rounds.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out; on screen: ${screenTexts()}" }
            // Each round moves virtual time by 100 ms, so the app's delays and animations advance.
            rule.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
    }

    /**
     * The double bang fails the setup if the server has no such movie.
     */
    private suspend fun cache(vararg ids: String) = ids.forEach { repository.cacheMovie(repository.getFullMovie(it)!!) }

    private fun openSection(entry: String) {
        // The menu button toggles the drawer, so it is clicked until the entry is actually
        // displayed.
        while (!runCatching { waitFor(entry).assertIsDisplayed() }.isSuccess) click("Меню")
        click(entry)
    }

    private fun backTo(text: String) {
        // Matches content descriptions too, so icon-only targets can be found; there is no bound
        // on the number of presses.
        while (rule.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isEmpty()) {
            // Goes through the dispatcher, so the app's own back handlers run.
            rule.activity.onBackPressedDispatcher.onBackPressed()
            rule.mainClock.advanceTimeBy(1000)
        }
    }

    private fun clickIn(holder: String, button: String) {
        // Finds the button whose ancestor has a child containing the holder's text, which is the
        // button in that item's row.
        rule.onNode(hasText(button) and hasAnyAncestor(hasAnyChild(hasText(holder, substring = true)))).performClick()
        rule.mainClock.advanceTimeBy(500)
    }

    private fun confirm(dialogText: String, button: String) {
        waitFor(dialogText)
        // Limits the click to the dialog, because the screen behind it can hold a button with the
        // same label.
        rule.onNode(hasText(button) and hasAnyAncestor(isDialog())).performClick()
        rule.mainClock.advanceTimeBy(500)
    }

    private fun showPlayerControls() {
        // A tap shows the controls; the waits before and after let the player settle and the
        // controls appear.
        rule.mainClock.advanceTimeBy(2000)
        rule.onRoot().performTouchInput { click() }
        rule.mainClock.advanceTimeBy(1000)
    }

    /** Robolectric's network has no internet until told so; the app then loads its server variables. */
    private fun goOnline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        // Gives the active network the internet capability that Robolectric leaves out.
        shadowOf(connectivity).setNetworkCapabilities(network, NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build())
        // Calls onAvailable on every registered callback, so the app sees the connection.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        val model = ViewModelProvider(rule.activity)[AppViewModel::class.java]
        // The wait ends once the server variables have loaded into the activity's view model.
        until { model.serverVariables.value != null }
    }

    /**
     * Robolectric only records startForegroundService: the intent goes to the service instance the
     * app is bound to, as Android would deliver it.
     */
    private fun startTorrentService(): TorrentService {
        // The shadow instrumentation keeps bound services in a private field, which is read
        // through reflection.
        val bound = field(Shadow.extract<ShadowInstrumentation>(InstrumentationRegistry.getInstrumentation()), "realBoundServices")
        // The service of each bound record is taken; exactly one has to be a TorrentService.
        val service = (field(bound, "records") as Map<*, *>).values.map { field(it!!, "service") }.single { it is TorrentService } as TorrentService
        // Delivers the recorded start intent with startId 1.
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
        return service
    }

    /**
     * Reads a private field through reflection; the double bang fails when the field is null.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!
}
