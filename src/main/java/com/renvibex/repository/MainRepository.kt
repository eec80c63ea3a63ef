/*
 * Gathers the app's network calls, local database access and torrent service control behind one
 * object built from the application context. Network calls go through processRetrofit, which turns
 * thrown exceptions (other than cancellation) and error responses into null, so most methods
 * either pass that null on or fall back to cached database rows. Movie lists are not returned:
 * they are loaded on the caller's scope and pushed to flow, and the paging state for each category
 * is kept between calls. The player-mirror, player2 and torrent lookups need the domain stored by
 * getPlayerInfo, so that flow must be collected before they can return anything.
 */
package com.renvibex.repository

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.renvibex.Preferences
import com.renvibex.TorrentService
import com.renvibex.TorrentServiceHandle
import com.renvibex.api.MainApi
import com.renvibex.api.PlayerQualities
import com.renvibex.db.MainDB
import com.renvibex.dto.Category
import com.renvibex.dto.FavoriteDto
import com.renvibex.dto.HistoryDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.MoviePlayer2Urls
import com.renvibex.dto.MoviePlayerUrls
import com.renvibex.dto.MovieRatingRequest
import com.renvibex.dto.MoviesPage
import com.renvibex.dto.NotificationDto
import com.renvibex.dto.PlaylistItem
import com.renvibex.dto.StupidStatusResponse
import com.renvibex.dto.TorrentMetadata
import com.renvibex.dto.TorrentUrl
import com.renvibex.dto.WatchedPart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.libtorrent4j.TorrentInfo
import retrofit2.Response
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CancellationException

class MainRepository(private val applicationContext: Context) {

    /**
     * Opened lazily, so the database is only created on first use rather than when the repository
     * is built.
     */
    internal val mainDb by lazy { MainDB.getInstance(applicationContext) }
    private val preferences = Preferences(applicationContext)

    internal val mainApi: MainApi = MainApi.getInstance(
        applicationContext,
        preferences
    )

    /**
     * Stays null until a getPlayerInfo collection sees a non-null domain, and is never cleared
     * afterwards.
     */
    private var mainDomain: String? = null

    internal val torrentServiceHandle = TorrentServiceHandle(applicationContext)

    val torrentClientStatus = torrentServiceHandle.clientStatus
    val torrentsStatuses: SharedFlow<Triple<String, IntArray, BooleanArray?>> = torrentServiceHandle.torrentsStatuses

    /**
     * Has no replay or buffer, so emit waits for every current collector, and a result emitted
     * while nothing collects is lost.
     */
    private val moviesFlow = MutableSharedFlow<Pair<Category, List<MovieDto>?>>()
    val flow: Flow<Pair<Category, List<MovieDto>?>> = moviesFlow
    /**
     * Both collections are synchronized because they are touched from the caller's thread and from
     * IO coroutines. A null value means the last page was reached.
     */
    private val categoriesNextPages = Collections.synchronizedMap(HashMap<Category, String?>())
    private val loadingCategories = Collections.synchronizedSet(HashSet<Category>())

    suspend fun getUser() = processRetrofit { mainApi.getUser() }

    suspend fun login(userKey: String?): StupidStatusResponse? {
        // The key is stored before addDevice runs and cleared again unless that call succeeds, so
        // a failed login leaves no key behind.
        preferences.userKey = userKey
        val response = processRetrofit { mainApi.addDevice() }
        if (response?.success != true) {
            preferences.userKey = null
        } else {
            // Registration runs only after the server has accepted the device.
            FirebaseMessaging.getInstance().register()!!
        }
        return response
    }

    suspend fun logout(): StupidStatusResponse? {
        // The key is dropped only when removal succeeds; on failure the user stays logged in
        // locally.
        val response = processRetrofit { mainApi.removeDevice() }
        if (response?.success == true) {
            preferences.userKey = null
            FirebaseMessaging.getInstance().unregister()
        }
        return response
    }

    /**
     * A failed call gives an empty list rather than null, so callers can't tell an error from
     * having no requests.
     */
    suspend fun getRequests() = processRetrofit { mainApi.getRequests() } ?: emptyList()

    suspend fun addRequest(text: String?) = processRetrofit { mainApi.addRequest(text) }

    fun request(
        scope: CoroutineScope,
        category: Category,
        search: String? = null,
        yearMin: String? = null,
        yearMax: String? = null,
        yearExcluded: String? = null,
        countries: String? = null,
        genres: String? = null,
        minRating: String? = null,
        minQuality: String? = null,
        originalAudio: Boolean? = null,
        childContent: Boolean? = null,
    ) {
        // Always restarts from the first page, and the stored next-page URL is replaced once this
        // load succeeds.
        loadMovies(scope, category) {

            mainApi.getMovies(
                category,
                search,
                yearMin,
                yearMax,
                yearExcluded,
                countries,
                genres,
                minRating,
                minQuality,
                originalAudio,
                childContent,
            )

        }
    }

    fun requestNextPage(
        scope: CoroutineScope,
        category: Category,
        search: String? = null,
        yearMin: String? = null,
        yearMax: String? = null,
        yearExcluded: String? = null,
        countries: String? = null,
        genres: String? = null,
        minRating: String? = null,
        minQuality: String? = null,
        originalAudio: Boolean? = null,
        childContent: Boolean? = null,
    ) {
        // Missing or null means either the category was never loaded or the last page was reached,
        // and both cases do nothing. The filter arguments are sent again with the stored URL.
        val nextPageUrl = categoriesNextPages[category]
        if (nextPageUrl != null) {
            loadMovies(scope, category) {

                mainApi.getMoviesNextPage(
                    nextPageUrl,
                    category,
                    search,
                    yearMin,
                    yearMax,
                    yearExcluded,
                    countries,
                    genres,
                    minRating,
                    minQuality,
                    originalAudio,
                    childContent,
                )

            }
        }
    }

    private fun loadMovies(
        scope: CoroutineScope,
        category: Category,
        lambda: suspend () -> Response<MoviesPage?>?,
    ) {
        // add returns false while the category is already loading, so duplicate requests (for
        // example, repeated scroll events) are dropped instead of running twice.
        if (!loadingCategories.add(category)) {
            return
        }
        scope.launch(Dispatchers.IO) {
            val result = try {
                processRetrofit(lambda)
            } catch (e: CancellationException) {
                // A cancelled load releases its category too, so a later request can load it.
                loadingCategories.remove(category)
                throw e
            }
            if (result != null) {
                // Only a successful load moves the paging cursor; a failure keeps the old URL so
                // the same page can be requested again.
                categoriesNextPages[category] = result.nextPageUrl
            }
            // The category is released before emitting, so a collector reacting to the emission
            // can start the next request at once.
            loadingCategories.remove(category)
            // Emits even on failure, as the category with null items, so listeners can stop
            // showing a loading state.
            moviesFlow.emit(category to result?.items)
        }
    }

    suspend fun getTvChannelCategories() = processRetrofit { mainApi.getTvChannelCategories() }

    suspend fun getTvChannels(categoryId: Int) = processRetrofit { mainApi.getTvChannels(categoryId) }

    suspend fun getFullTvChannel(categoryId: Int, channelId: Int) = processRetrofit { mainApi.getFullTvChannel(categoryId, channelId) }

    suspend fun getCollections() = processRetrofit { mainApi.getCollections() }

    suspend fun getCollection(collectionId: Int) = processRetrofit { mainApi.getCollection(collectionId) }

    suspend fun getPlayerUrls(detailsAuthKey: String?, collapseId: String?): MoviePlayerUrls? {
        var urls = processRetrofit { mainApi.getPlayerUrlPrimary(detailsAuthKey, collapseId) }
        // Copied into a local so the mutable property can be smart-cast and read once.
        val mainDomain = mainDomain
        // The mirror is tried only after the primary fails and only if a domain is known; with no
        // domain the primary's null is returned.
        if (urls == null && mainDomain != null) {
            urls = processRetrofit { mainApi.getPlayerUrlMirror(mainDomain, detailsAuthKey, collapseId) }
        }
        return urls
    }

    suspend fun getPlayer2Urls(player2id: String?): List<MoviePlayer2Urls>? {
        // Without a domain these two lookups return null without making a network call.
        val mainDomain = mainDomain ?: return null
        return processRetrofit { mainApi.getPlayer2Url(mainDomain, player2id) }
    }

    suspend fun getTorrentUrls(movieId: String?): List<TorrentUrl>? {
        val mainDomain = mainDomain ?: return null
        return processRetrofit { mainApi.getTorrentUrls(mainDomain, movieId) }
    }

    suspend fun getPlayerQualities(url: String?): PlayerQualities? {
        return processRetrofit { mainApi.getPlayerQualities(url) }
    }

    suspend fun getFullMovie(id: String): MovieDto? {
        val movie = processRetrofit { mainApi.getFullMovie(id) }
        // A network failure falls back to the cached copy, which may be older or null if the movie
        // was never cached.
        return movie ?: mainDb.movieDao.getMovie(id)
    }

    suspend fun rateMovie(id: String?, rating: Int) = processRetrofit { mainApi.rateMovie(id, MovieRatingRequest(rating)) }

    fun getSearchHistory(limit: Int) = mainDb.searchHistoryDao.getRecent(limit)

    fun addSearchHistory(scope: CoroutineScope, query: String) {
        // Fire-and-forget on the given scope; cancelling that scope can drop the write.
        scope.launch(Dispatchers.IO) {
            mainDb.searchHistoryDao.upsert(HistoryDto(query = query))
        }
    }

    fun clearSearchHistory(scope: CoroutineScope) {
        scope.launch(Dispatchers.IO) {
            mainDb.searchHistoryDao.clear()
        }
    }

    /**
     * A cold flow: each collection makes a new network call and emits its result, null on failure.
     */
    fun checkUpdate() = flow {
        emit(processRetrofit { mainApi.checkUpdate() })
    }

    // DB //
    suspend fun getMoviesById(moviesId: List<String>): List<MovieDto> {
        return mainDb.movieDao.getMoviesById(moviesId)
    }

    suspend fun cacheMovie(movieDto: MovieDto) {
        // A movie from the network has no watched time: the cached one's is kept
        mainDb.movieDao.getMovie(movieDto.id)?.let { movieDto.watchedTimestamp = it.watchedTimestamp }
        // Upserting keeps a single row per id.
        mainDb.movieDao.upsert(movieDto)
    }

    fun getWatched() = mainDb.movieDao.getWatched()

    fun getWatchedParts(movieId: String) = mainDb.movieDao.getWatchedParts(movieId)

    suspend fun markAsWatched(movieId: String, seasonAndEpisode: Pair<String, String>?) {
        // The movie's timestamp is updated on every call, even when no episode is given.
        mainDb.movieDao.updateWatchedTimestamp(movieId)
        seasonAndEpisode ?: return
        val (season, episode) = seasonAndEpisode
        var partDto = mainDb.movieDao.getWatchedPart(movieId, season, episode)
        // An episode is inserted only once; marking it again leaves the existing row as it is.
        if (partDto == null) {
            partDto = WatchedPart(
                movieId = movieId,
                season = season,
                episode = episode
            )
            mainDb.movieDao.upsertWatchedPart(partDto)
        }
    }

    suspend fun markAsWatchedByCollapseId(collapseId: String, seasonAndEpisode: Pair<String, String>?) {
        val movieDto = mainDb.movieDao.getMovieByCollapseId(collapseId)
        // Only movies already in the database can be found by collapse id.
        if (movieDto == null) {
            Log.w("MainRepository", "Unable to mark movie as watched! (Isn't it cached?)")
        } else {
            markAsWatched(movieDto.id, seasonAndEpisode)
        }
    }

    suspend fun clearWatched() = mainDb.movieDao.clearAll()

    fun flowPlaylist() = mainDb.playlistDao.flow()

    fun flowPlaylistWithData() = mainDb.playlistDao.flowWithData()

    suspend fun addToPlaylist(movieId: String, url: String, season: String?, episode: String?, voice: String?) {
        val old = mainDb.playlistDao.get(movieId, season, episode, voice)
        // Entries are matched by movie, season, episode and voice; the url is not part of the
        // match, so a second url for the same key is ignored.
        if (old != null) return
        val item = PlaylistItem(
            movieId = movieId,
            url = url,
            season = season,
            episode = episode,
            voice = voice,
        )
        mainDb.playlistDao.upsert(item)
    }

    suspend fun removeFromPlaylist(itemId: Int) = mainDb.playlistDao.delete(itemId)

    suspend fun removeFromPlaylist(movieId: String, season: String?, episode: String?, voice: String?) =
        mainDb.playlistDao.delete(movieId, season, episode, voice)

    suspend fun clearPlaylist() = mainDb.playlistDao.clearAll()

    fun flowListFavorite() = mainDb.favoriteDao.flowList()

    suspend fun favoriteMovie(movie: MovieDto, listId: Int) {
        val item = FavoriteDto(
            id = movie.id,
            title = movie.title,
            genres = movie.genres,
            rating = movie.rating,
            poster = movie.poster,
            listId = listId,
            timestamp = System.currentTimeMillis()
        )
        mainDb.favoriteDao.insert(item)
    }

    suspend fun unfavoriteMovie(id: String) = mainDb.favoriteDao.removeById(id)

    suspend fun isMovieFavorite(id: String) = mainDb.favoriteDao.getById(id)

    suspend fun clearFavorites() = mainDb.favoriteDao.clearAll()

    fun flowListNotification() = mainDb.notificationDao.flowList()

    suspend fun getMovieComments(movieId: String?) = processRetrofit { mainApi.getMovieComments(movieId) }

    suspend fun commentMovie(movieId: String?, comment: String?): Boolean {
        return processRetrofit { mainApi.commentMovie(movieId, comment) } != null
    }

    suspend fun subscribeToMovie(movie: MovieDto): Boolean {
        // The notification row is built up front but inserted only after the server accepts the
        // subscription, so local state never shows a subscription the server refused.
        val notification = NotificationDto(
            id = movie.id,
            title = movie.title,
            genres = movie.genres,
            rating = movie.rating,
            poster = movie.poster
        )
        if (processRetrofit { mainApi.subscribeToMovie(movie.id) } != null) {
            mainDb.notificationDao.insert(notification)
            return true
        }
        return false
    }

    suspend fun unsubscribeToMovie(movieId: String): Boolean {
        // As with subscribing, the local row is removed only after the server confirms.
        if (processRetrofit { mainApi.unsubscribeToMovie(movieId) } != null) {
            mainDb.notificationDao.removeById(movieId)
            return true
        }
        return false
    }

    /**
     * Reads only the local table, so it reflects the last successful subscribe or sync rather than
     * the server.
     */
    suspend fun isSubscribedToMovie(movieId: String) = mainDb.notificationDao.getById(movieId) != null

    // Should be run asynchronously //
    suspend fun syncNotifications() {
        // Get both lists, local and server
        val localList = mainDb.notificationDao.getList()
        val listWrapper = processRetrofit { mainApi.getNotifications() }
        // A failed fetch gives an empty server list, so every local entry then counts as missing
        // on the server and is sent again.
        val list = listWrapper?.list ?: emptyList()
        // Find missing entries
        val missingLocally = list.filter { serverDto -> localList.none { localDto -> localDto.id == serverDto.id } }
        // Entries are matched by id only. For example, server {1,2} and local {2,3} give
        // missingLocally = [1] and missingOnServer = [3].
        val missingOnServer = localList.filter { localDto -> list.none { serverDto -> serverDto.id == localDto.id } }
        // missingLocally - insert to local
        mainDb.notificationDao.insertList(missingLocally)
        // missingOnServer - subscribe on server
        processRetrofit { mainApi.subscribeToMovie(missingOnServer.joinToString(",") { it.id }) }
    }

    fun getCast(id: Int) = flow {
        emit(processRetrofit { mainApi.getCast(id) })
    }

    fun getPlayerInfo() = flow {
        val info = processRetrofit { mainApi.getPlayerInfo() }
        // Storing the domain is a side effect that happens only while the flow is being collected.
        if (info?.mainDomain != null) {
            mainDomain = info.mainDomain
        }
        emit(info)
    }

    suspend fun getRegistrationInfo() = processRetrofit { mainApi.getRegistrationInfo() }

    // Torrent //
    suspend fun getAllTorrents() = mainDb.torrentDao.getAll()

    fun flowAllTorrentsForMovieId(movieId: String) = mainDb.torrentDao.flowForMovieId(movieId)

    suspend fun getDownloadedTorrents() = mainDb.torrentDao.getDownloaded()

    suspend fun saveTorrentMetadata(hash: String, movieId: String, metadata: ByteArray) {
        val meta = TorrentMetadata(
            hash = hash,
            movieId = movieId,
            metadata = metadata,
        )
        // Keyed by info hash, with the raw metadata bytes kept so the torrent can be read back
        // later.
        mainDb.torrentDao.insert(meta)
    }

    fun requestFilesForMagnet(link: String, movieId: String): Flow<TorrentMetadata?> = flow {
        // The cached metadata, else the service's answer (MainRepositoryRequestFilesForMagnet.kt)
        requestFilesForMagnet(this, link, movieId)
    }

    suspend fun setTorrentFilesToDownload(hash: String, selectedFiles: List<Int>) {
        // The stored selection is always updated; the running client is told as well, and a
        // stopped client is not started for this.
        mainDb.torrentDao.updateSelectedFiles(hash, selectedFiles)
        if (torrentServiceHandle.isClientStarted) {
            torrentServiceHandle.setFilesToDownload(hash, selectedFiles)
        }
    }

    suspend fun deleteTorrent(hash: String) {
        val dto = mainDb.torrentDao.get(hash)
        // A running client deletes the torrent itself; otherwise the files are removed directly
        // from the torrents directory, under the name stored in the metadata.
        if (torrentServiceHandle.isClientStarted) {
            torrentServiceHandle.delete(hash)
        } else if (dto != null) {
            val torrentsDir = TorrentService.getTorrentsDir(applicationContext)
            val torrentInfo = TorrentInfo(dto.metadata)
            File(torrentsDir, torrentInfo.name()).deleteRecursively()
        }
        // The row is deleted last, after its metadata has been used to find the files.
        dto ?: return
        mainDb.torrentDao.delete(dto)
    }

    fun getOrUpdateHotReader(
        oldReader: TorrentHotReader?,
        hash: String,
        playerOffset: Long,
        fileIndex: Int,
    ): TorrentHotReader {
        // A reader is reused only for the same hash and file index, and then only its playback
        // offset moves; any other change builds a new reader.
        if (oldReader != null && oldReader.hash == hash && oldReader.fileIndex == fileIndex) {
            oldReader.updatePlayerOffset(playerOffset)
            return oldReader
        }
        val torrentsDir = TorrentService.getTorrentsDir(applicationContext)
        return TorrentHotReader(
            hash,
            playerOffset,
            fileIndex,
            mainDb,
            torrentsDir,
            torrentServiceHandle
        )
    }

    // Only sends an intent to start the torrent service
    fun startTorrentClient(lockId: String? = null) {
        // The lock is taken even if the switch is off or the client is already running.
        if (lockId != null) {
            holdTorrentClient(lockId)
        }
        if (!preferences.torrentMainSwitchEnabled) {
            return
        }
        // The service is started only when the status is exactly false to false; any other status
        // means no new start.
        if (torrentServiceHandle.clientStatus.value != (false to false)) {
            return
        }
        val serviceIntent = Intent(applicationContext, TorrentService::class.java)
        ContextCompat.startForegroundService(applicationContext, serviceIntent)
    }

    fun holdTorrentClient(lockId: String) {
        torrentServiceHandle.holdClient(lockId)
    }

    fun unholdTorrentClient(lockId: String) {
        torrentServiceHandle.unholdClient(lockId)
    }

    // On 401 the user key is dropped and the call is repeated once
    suspend fun <T> processRetrofit(function: suspend () -> Response<T>?): T? {
        try {
            val response = function()
            // The retry runs after the key is cleared, so it is sent without the stored user key.
            if (response?.code() == 401) {
                preferences.userKey = null
                // The retry's body is returned whatever its code; a non-success Retrofit response
                // has a null body, so a second 401 ends up as null.
                return function()?.body()
            }
            return response?.body()
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates rather than being turned into a
            // null result.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun onCleared() {
        // Releases the torrent service handle; the repository should not be used for torrent calls
        // after this.
        torrentServiceHandle.close()
    }
}
