/*
 * Drives the app's Compose screens through AppUiTest's rule. Each test opens a movie from Home by
 * its rating badge and moves between tabs and buttons by their visible labels. It checks the
 * result on screen, in the repository's database, or in players and routes read back from the
 * screen's view models, partly by reflection on private fields. DetailsOfflineTest caches a movie
 * from the server when the test class is built, then sends every HTTPS connection to a refusing
 * proxy, so only that cached copy can be shown.
 */
package com.renvibex.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTouchInput
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsManifest
import com.renvibex.TestEnv
import com.renvibex.ui.screens.player2.playerFormat.ExoFormat
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import com.renvibex.App
import com.renvibex.AppViewModel
import com.renvibex.AppUiTest
import com.renvibex.MovieDownloadManager.DownloadedMovie
import com.renvibex.Preferences
import com.renvibex.Utils
import com.renvibex.dto.MovieDto
import com.renvibex.dto.MovieInfo
import com.renvibex.ui.screens.player2.Player2ViewModel
import kotlinx.coroutines.flow.first
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The details screen (route n) of movies opened from Home, against the stand-in. */
class DetailsTest : AppUiTest() {
    private val context = ApplicationProvider.getApplicationContext<App>()
    private val repository get() = context.mainRepository

    private fun back() {
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.mainClock.advanceTimeBy(2000) // the screen coming back takes no clicks while it animates
    }

    private fun scrollDown(holding: SemanticsMatcher) {
        // Scrolls the first scrollable node holding the matcher down by 300 px; the unmerged tree
        // (true) lets nested nodes match.
        rule.onAllNodes(hasScrollAction() and holding, true)[0].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 300f) }
        rule.mainClock.advanceTimeBy(500)
    }

    /** Opens the movie whose Home card has this rating badge, then its [tab] once that shows [marker]. */
    private fun open(badge: String, tab: String, marker: String) {
        click("Отмена")
        // Scrolls the list of MDB-labelled cards at most 20 times and stops once the badge is
        // present, so a card further down than that is never reached.
        repeat(20) { if (rule.onAllNodes(hasText(badge)).fetchSemanticsNodes().isEmpty()) scrollDown(hasAnyDescendant(hasContentDescription("MDB"))) }
        click(badge)
        // Until the marker text shows, each check clicks the tab again, so a tab row that is still
        // loading gets another click.
        await(marker) {
            rule.onAllNodes(hasText(marker, substring = true)).fetchSemanticsNodes().firstOrNull() ?: run { click(tab); null }
        }
    }

    @Test
    fun synopsisCastAndSequelsShowASequelOpensInPlaceAndACastCardItsPerson() {
        open("7.4", "Синопсис", "Экипаж грузового судна идёт через льды")
        waitFor("Сиквелы, приквелы и ремейки")
        // The sequel opens in the same details screen, and its own synopsis then shows.
        tap("Северный рейс 2")
        waitFor("Экипаж снова в пути.")
        tap("Иван Морозов")
        // A cast card leads to the person route p/1.
        route("p/1")
    }

    @Test
    fun anEpisodesHdVoicePlaysInPlayer2ThroughHlsIsMarkedWatchedAndNextPlaysTheNextEpisode() {
        open("8.1", "Видео", "Сезон №1")
        tap("Дубляж") // the HD voices follow the web player's seasons
        tap("Сезон №1", 1)
        tap("Эпизод №2")
        // Waits until a Player2 view model is among the screen's models.
        val model = await("Player2") { screenModels().values.filterIsInstance<Player2ViewModel>().firstOrNull() }
        val kind = model.mediaKindAndPlayerFormat.value.first
        // movieInfo is private to the media kind, so it is read by reflection to check the URL
        // type, voice, season and episode chosen.
        val info = kind.javaClass.getDeclaredField("movieInfo").apply { isAccessible = true }.get(kind) as MovieInfo
        assertEquals(listOf(MovieInfo.UrlType.QUALITIES, "Дубляж", "1", "2"), listOf(info.urlType, info.voice, info.season, info.episode))
        // A lambda, so every call reads the private _player of whatever format is current at that
        // moment.
        val player = { ExoFormat::class.java.getDeclaredField("_player").apply { isAccessible = true }.get(model.mediaKindAndPlayerFormat.value.second) as ExoPlayer }
        // Each poll advances the Compose clock by 100 ms, so the player and the UI move on between
        // checks.
        val until = { done: () -> Boolean -> TestEnv.until { rule.mainClock.advanceTimeBy(100); done() } }
        // Episode 2's HLS multivariant playlist must load with two variants.
        until { (player().currentManifest as? HlsManifest)?.multivariantPlaylist?.variants?.size == 2 }
        rule.onAllNodes(isRoot())[0].performTouchInput { click() } // shows the controls
        rule.mainClock.advanceTimeBy(1000)
        click("Следующий эпизод")
        // Next episode must switch the player to the master playlist of movie 1002, season 1,
        // episode 3, and that episode must then be stored as a watched part.
        until { player().currentMediaItem?.localConfiguration?.uri.toString().endsWith("/hls/1002-1-3/master.m3u8") }
        until { runBlocking { repository.mainDb.movieDao.getWatchedPart("1002", "1", "3") } != null }
        if (rule.onAllNodes(hasContentDescription("Следующий эпизод")).fetchSemanticsNodes().isNotEmpty()) back() // hides the controls
        back()
        waitFor("Просмотрено")
    }

    @Test
    fun aWebVoiceOpensTheWebPlayerWithThatVoice() {
        open("7.4", "Видео", "Выбрать в процессе")
        // The web player waits for the server variables, held here: only the route it was given is checked (PlayersTest loads the page).
        val lock = AppViewModel::class.java.getDeclaredField("serverVariablesLock").apply { isAccessible = true }
        // Holding this mutex keeps the web player waiting; it stays locked for the rest of the
        // test.
        runBlocking { (lock.get(ViewModelProvider(rule.activity)[AppViewModel::class.java]) as Mutex).lock() }
        tap("Дубляж") // not the voiceless item of the same page
        // The web player's route is found among the keys of the screen models.
        val page = await("web player") { screenModels().keys.firstOrNull { it.startsWith("embedded-history/") } }
        // The route must carry movie 1001 and end with the chosen voice, URI-encoded, as oneSound.
        assert(page.contains("1001") && page.endsWith("oneSound=" + Uri.encode("Дубляж"))) { page }
    }

    @Test
    fun theMirrorsVoicesShowACommentAddedShowsAndARatingShowsTheNewRating() {
        open("8.4", "Видео", "Закадровый") // its primary player host fails
        tap("Комментарии")
        tap("Оставить отзыв")
        // The nanosecond stamp makes the comment unique, so waitFor cannot match one that an
        // earlier run left on the server.
        val comment = "Отзыв ${System.nanoTime()}"
        rule.onNode(hasSetTextAction()).performTextInput(comment)
        tap("Отправить")
        waitFor(comment)
        tap("Синопсис")
        tap("/2") // the app's rating opens the rate dialog
        rule.onNode(hasContentDescription("1")).performClick() // one heart of ten
        tap("Оценить")
        // After rating, the screen must show the vote count and rating that the server now returns
        // for movie 1006.
        val movie = runBlocking { repository.getFullMovie("1006") }!!
        waitFor("/${movie.votesMdb}")
        waitFor(movie.ratingMdb!!)
    }

    @Test
    fun aFavouriteIsStoredWithItsTypeAndUnmarkedAndSubscribingAsksToSignInFirst() {
        open("8.1", "Синопсис", "Следователь")
        tap("Добавить в закладки")
        tap("Буду смотреть")
        // The chosen list must be stored as listFavoriteId[1].
        await("favourite") { runBlocking { repository.isMovieFavorite("1002") }?.takeIf { it.listId == Preferences(context).listFavoriteId[1] } }
        tap("Удалить из закладок")
        // Unit.takeIf turns the null check into a non-null result that ends await.
        await("unmarked") { Unit.takeIf { runBlocking { repository.isMovieFavorite("1002") } == null } }
        tap("Подписаться")
        tap("Войти")
        route("s")
        repeat(20) { rule.mainClock.advanceTimeBy(100); Thread.sleep(50) } // the profile's own requests, signed out, end first
        // The key is set directly, as a signed-in user's would be.
        Preferences(app).userKey = "test-user-key"
        back()
        back() // details read the sign-in when composed anew
        // Reopens the movie from Home by its badge.
        click("8.1")
        rule.mainClock.advanceTimeBy(1000) // Home fades out
        tap("Подписаться")
        rule.mainClock.advanceTimeBy(2000)
        waitFor("Отписаться")
        // The subscription is also read back through the repository, and again after
        // unsubscribing.
        assert(runBlocking { repository.isSubscribedToMovie("1002") })
        tap("Отписаться")
        waitFor("Подписаться")
        assertFalse(runBlocking { repository.isSubscribedToMovie("1002") })
    }

    @Test
    fun aVoiceDownloadsShowsAsDownloadedPlaysInTheExternalPlayerAndDeletes() {
        // Notifications are granted for the download, and the preference makes a downloaded movie
        // open in an outside player.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Preferences(context).externalDownloadedMoviePlayer = true
        open("7.4", "Видео", "Скачать")
        tap("Скачать") // Оригинал
        waitFor("Удалить")
        // The file path of the Оригинал voice with no season or episode.
        val file = DownloadedMovie("1001", "Оригинал", null, null).getFile(context)
        tap("Оригинал")
        val intent = shadowOf(context).nextStartedActivity
        // The view intent must point at the app's FileProvider authority, with the file's name as
        // its last path segment.
        assertEquals(listOf(Intent.ACTION_VIEW, "com.renvibex.provider", file.name), listOf(intent.action, intent.data!!.authority, intent.data!!.lastPathSegment))
        tap("Удалить")
        waitFor("Скачать")
        assertFalse(file.exists())
    }

    @Test
    fun anEpisodesVoiceAddedToThePlaylistShowsAsInItAndIsStored() {
        open("8.1", "Видео", "Сезон №1")
        tap("Сезон №1")
        tap("Эпизод №1")
        tap("Добавить в плейлист", 2) // Дубляж, after the voiceless item and Оригинал
        waitFor("Удалить из плейлиста")
        // singleOrNull keeps await polling until exactly one playlist row exists.
        val item = await("playlist item") { runBlocking { repository.flowPlaylist().first() }.singleOrNull() }
        assertEquals(listOf("1002", "1", "1", "Дубляж"), listOf(item.movieId, item.season, item.episode, item.voice))
        tap("Удалить из плейлиста")
        await("removed") { runBlocking { repository.flowPlaylist().first() }.takeIf { it.isEmpty() } }
    }

    @Test
    fun theTorrentsTabListsTheTorrentsWarnsTheClientIsOffAndATorrentOpensItsFiles() {
        // The torrents tab's settings link leads to route s, and after going back, a torrent's row
        // leads to route q with its magnet link.
        open("7.4", "Торрент", "Северный рейс (2019) WEB-DL 1080p")
        tap("Открыть настройки")
        route("s")
        back()
        tap("Северный рейс (2019) WEB-DL 1080p")
        route("q/magnet:?xt=urn:btih:ccb9d4a26d179f451a5c3ac57602a1a9ecf0d48f&dn=Northern.Run.2019")
    }
}

/** Offline (every connection of the app is refused), the details show the movie cached before. */
class DetailsOfflineTest : AppUiTest() {
    /**
     * Runs when the test class is built, before the test body, so the movie is fetched while the
     * server can still be reached.
     */
    init {
        val movie = Utils.serialization.decodeFromString<MovieDto>(URL("https://api.service.example/api-mdb/content/1002/").readText())
        val repository = ApplicationProvider.getApplicationContext<App>().mainRepository
        // Cached and marked watched, so that it appears in the history list.
        runBlocking { repository.cacheMovie(movie); repository.markAsWatched(movie.id, null) }
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", "9")
    }

    /**
     * Cleared after each test, so later tests reach the server again.
     */
    @After
    fun online() {
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
    }

    @Test
    fun theCachedMovieShowsFromHistory() {
        click("Меню")
        click("История")
        // The cached movie is opened from the history by its rating badge, and its description and
        // cast must show without the network.
        click("8.1")
        waitFor("Следователь возвращается в родной портовый город.")
        waitFor("Анна Берг")
    }
}
