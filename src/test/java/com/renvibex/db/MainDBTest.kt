/*
 * Checks the app's database through MainRepository's methods. Favourites keep their list id.
 * Playlist entries and watched parts are not duplicated. Search history comes back newest first. A
 * torrent's file selection outlives a second save of its metadata. A database file left at schema
 * version 6 opens with its rows. Where a table's movieId refers to MovieDto, as the version 6
 * schema below shows for PlaylistItem and WatchedPart, the movie is cached first.
 */
package com.renvibex.db

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.renvibex.App
import com.renvibex.dto.MovieDto
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The database jobs through the app's repository, whose MainDB is MainDB.getInstance's file. */
@RunWith(RobolectricTestRunner::class)
class MainDBTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val repo = app.mainRepository

    @Test
    fun favouritesKeepTheirListAndAreRemoved() = runBlocking {
        // The second argument is the list id, which is read back as listId.
        repo.favoriteMovie(MovieDto("1", title = "A"), 2)
        assertEquals(listOf("1" to 2), repo.flowListFavorite().first().map { it.id to it.listId })
        repo.unfavoriteMovie("1")
        assertEquals(0, repo.flowListFavorite().first().size)
    }

    @Test
    fun playlistEntryIsAddedOnceAndDeleted() = runBlocking {
        // PlaylistItem rows refer to MovieDto, so the movie must exist before entries are added.
        repo.cacheMovie(MovieDto("1"))
        // Each of the two entries is added twice; the count of 2 shows that a repeat adds no row.
        repeat(2) {
            repo.addToPlaylist("1", "u", null, null, null)
            repo.addToPlaylist("1", "u", "1", "2", "Dub")
        }
        assertEquals(2, repo.flowPlaylist().first().size)
        // The arguments are season, episode and voice, so the all-null call removes only the entry
        // without them and leaves the Dub one.
        repo.removeFromPlaylist("1", null, null, null)
        assertEquals(listOf("Dub"), repo.flowPlaylist().first().map { it.voice })
    }

    @Test
    fun watchedPartsMarkTheMovieAndClearingForgetsThem() = runBlocking {
        repo.cacheMovie(MovieDto("1"))
        repo.cacheMovie(MovieDto("2"))
        // The part is season 1, episode 3, marked twice: one part and one watched movie must
        // result, and movie 2, which is cached but never marked, stays out of the list.
        repeat(2) { repo.markAsWatched("1", "1" to "3") }
        assertEquals(listOf("1"), repo.getWatched().first().map { it.id })
        assertEquals(listOf("3"), repo.getWatchedParts("1").first().map { it.episode })
        repo.clearWatched()
        // The sum is 0 only when both lists are empty.
        assertEquals(0, repo.getWatched().first().size + repo.getWatchedParts("1").first().size)
    }

    @Test
    fun searchHistoryListsLatestFirst() = runBlocking {
        // coroutineScope returns only after any coroutine the call launched in it has finished, so
        // the queries are stored in the order a, b, c before the read.
        listOf("a", "b", "c").forEach { coroutineScope { repo.addSearchHistory(this, it) } }
        // The limit of 2 keeps the two newest, newest first.
        assertEquals(listOf("c", "b"), repo.getSearchHistory(2).first().map { it.query })
    }

    @Test
    fun selectedFilesSurviveASecondSaveOfTheMetadata() = runBlocking {
        repo.cacheMovie(MovieDto("1"))
        // The first save creates the row. Files 0 and 2 are then selected on it, and the second
        // save, with other bytes, must replace the metadata without resetting the selection.
        repo.saveTorrentMetadata("h", "1", byteArrayOf(1))
        repo.setTorrentFilesToDownload("h", listOf(0, 2))
        repo.saveTorrentMetadata("h", "1", byteArrayOf(2))
        val saved = repo.getAllTorrents().single()
        assertEquals(listOf(0, 2), saved.selectedFiles)
        assertTrue(saved.hasAnythingOnDisk)
        // The stored metadata is the second save's single byte, 2.
        assertEquals(2, saved.metadata[0].toInt())
    }

    @Test
    fun versionSixFileMigratesWithItsRows() = runBlocking {
        // Builds the version 6 file with raw SQLite under the database's file name, before MainDB
        // opens it, so that opening upgrades it from 6.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("storage105_6").apply { parentFile!!.mkdirs() }, null).run {
            execSQL("CREATE TABLE `HistoryDto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `query` TEXT NOT NULL)")
            execSQL("CREATE TABLE `MovieDto` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `titleEnglish` TEXT, `year` TEXT, `genres` TEXT NOT NULL, `country` TEXT, `season` TEXT, `series` TEXT, `poster` TEXT, `age` TEXT, `duration` TEXT, `rating` TEXT, `ratingMdb` TEXT, `ratingKinopoisk` TEXT, `ratingImdb` TEXT, `ratingTmdb` TEXT, `collapseQuality` TEXT, `collapseId` TEXT, `player2Id` TEXT, `votesMdb` TEXT, `votesKinopoisk` TEXT, `votesImdb` TEXT, `votesTmdb` TEXT, `description` TEXT NOT NULL, `premiereRussia` TEXT NOT NULL, `premiereWorld` TEXT NOT NULL, `actors` TEXT NOT NULL, `actorsDubbing` TEXT NOT NULL, `directors` TEXT NOT NULL, `scenario` TEXT NOT NULL, `producer` TEXT NOT NULL, `operator` TEXT NOT NULL, `composer` TEXT NOT NULL, `sequels` TEXT NOT NULL, `canceled` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `nextEpisode` TEXT NOT NULL, `lgbt` INTEGER NOT NULL, `adver` INTEGER NOT NULL, `seasons` TEXT NOT NULL, `watchedTimestamp` INTEGER NOT NULL, `playerUrls` TEXT, `player2Urls` TEXT NOT NULL DEFAULT '[]', PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `WatchedPart` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `movieId` TEXT NOT NULL, `season` TEXT NOT NULL, `episode` TEXT NOT NULL, FOREIGN KEY(`movieId`) REFERENCES `MovieDto`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            execSQL("CREATE INDEX `index_WatchedPart_movieId` ON `WatchedPart` (`movieId`)")
            execSQL("CREATE TABLE `favorite` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `genres` TEXT NOT NULL, `rating` TEXT, `poster` TEXT, `listId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `notification` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `genres` TEXT NOT NULL, `rating` TEXT, `poster` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `PlaylistItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `movieId` TEXT NOT NULL, `url` TEXT NOT NULL, `season` TEXT, `episode` TEXT, `voice` TEXT, FOREIGN KEY(`movieId`) REFERENCES `MovieDto`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            execSQL("CREATE INDEX `index_PlaylistItem_movieId` ON `PlaylistItem` (`movieId`)")
            // Eight empty JSON lists for the NOT NULL columns from actors through sequels.
            val list = "'[]', ".repeat(8)
            // One value per column in table order. The 18 NULLs run from country to votesTmdb, and
            // watchedTimestamp is 5, which is how the row is then found through getWatched.
            execSQL("INSERT INTO MovieDto VALUES ('7', 'Old', NULL, NULL, '', ${"NULL, ".repeat(18)}'', '', '', $list 0, 0, '', 0, 0, '[]', 5, NULL, '[]')")
            execSQL("INSERT INTO favorite VALUES ('7', 'Old', '', NULL, NULL, 1, 9)")
            execSQL("INSERT INTO PlaylistItem VALUES (NULL, '7', 'u', NULL, NULL, NULL)")
            // Setting version writes SQLite's user_version, which is what marks the file as schema
            // 6.
            version = 6
            close()
        }
        // After the upgrade, the movie, favourite and playlist rows must remain, and the torrent
        // table must exist and be empty.
        val db = MainDB.getInstance(app)
        assertEquals("Old", db.movieDao.getWatched().first().single().title)
        assertEquals(listOf(1), db.favoriteDao.flowList().first().map { it.listId })
        assertEquals(listOf("7"), db.playlistDao.flow().first().map { it.movieId })
        assertEquals(0, db.torrentDao.getAll().size)
    }
}
