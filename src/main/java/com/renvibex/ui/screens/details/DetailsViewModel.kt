/*
 * Holds the state behind a movie details screen: the selected movie, its comments, favorite and
 * subscription flags, rating values, the playlist and downloaded-torrent maps, and a loading
 * bitmask. Loading starts from the init block or from setMovie. Both call initAll, which fires
 * independent coroutines for movie info, comments, flags and torrents. Repository work runs on
 * Dispatchers.IO, and most results are written back on Dispatchers.Main. User actions set and
 * clear their own bit in the mask, so stateLoading stays true while any operation is pending.
 */
package com.renvibex.ui.screens.details

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvibex.AppViewModel
import com.renvibex.MovieDownloadManager
import com.renvibex.Preferences
import com.renvibex.dto.CommentDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.MovieInfo
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.PlaylistItem
import com.renvibex.repository.MainRepository

import java.io.File
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

class DetailsViewModel(
    context: Context,
    internal val mainRepository: MainRepository,
    internal val appViewModel: AppViewModel,
) : ViewModel() {

    /**
     * Context is a plain constructor parameter, so the ViewModel keeps only the Preferences built
     * from it, not the context itself.
     */
    private val preferences = Preferences(context)

    // ── Aux scalar states ─────────────────────────────────────────────────
    val isFavorite = mutableStateOf(false)
    val isSubscribed = mutableStateOf(false)
    val mdbRating = mutableStateOf<String?>(null)
    val mdbVotes  = mutableStateOf<String?>(null)

    /** Maps torrent hash → downloaded file name. */
    val downloadedTorrentsHashAndName = mutableStateMapOf<String, String>()

    // ── Movie data ────────────────────────────────────────────────────────
    internal val _movieDto = MutableStateFlow<MovieDto?>(appViewModel.selectedMovie.value)
    val movieDto = _movieDto.asStateFlow()

    // ── Comments ──────────────────────────────────────────────────────────
    internal val _listComments = MutableStateFlow<List<CommentDto>>(emptyList())
    val listComments = _listComments.asStateFlow()

    // ── Loading state (bitmask) ───────────────────────────────────────────
    companion object {
        // Each operation owns a distinct bit (1, 2, 4, 8), so concurrent operations can start and
        // finish independently without clearing each other's loading flag.
        internal const val STATE_LOADING_PLAYER_BIT = 1 shl 0
        internal const val STATE_LOADING_COMMENTS_BIT = 1 shl 1
        internal const val STATE_LOADING_TOGGLE_SUBSCRIBE_BIT = 1 shl 2
        internal const val STATE_LOADING_ADD_COMMENT_BIT = 1 shl 3

        /** Default mask at start — player + comments are loading. */
        private const val STATE_LOADING_DEFAULT_MASK =
            STATE_LOADING_PLAYER_BIT or STATE_LOADING_COMMENTS_BIT
    }

    /**
     * Starts at 3 (player or comments). Clearing the player bit gives 3 and not 1 = 2, which is
     * still loading; clearing comments then gives 0, and stateLoading emits false.
     */
    private val _stateLoading = MutableStateFlow(STATE_LOADING_DEFAULT_MASK)
    val stateLoading: Flow<Boolean> = _stateLoading.map {
        it != 0
    }

    private val _stateMessage = MutableStateFlow<String?>(null)
    val stateMessage = _stateMessage.asStateFlow()

    fun setStateMessage(message: String?) { _stateMessage.value = message }

    // ── Playlist (cached) ─────────────────────────────────────────────────
    internal val playlistItems = mutableStateOf<List<PlaylistItem>>(emptyList())

    // ── Navigation ────────────────────────────────────────────────────────

    fun setMovie(movie: MovieDto) {
        // The shared selection is updated first, then the local flow, and only then are loads
        // restarted for the new movie.
        appViewModel.setSelectedMovie(movie)
        _movieDto.value = movie
        initAll(movie)
    }

    // ── Init ──────────────────────────────────────────────────────────────

    private fun initAll(movie: MovieDto) {
        initMovieInfo(movie)
        initComments(movie)

        // Flags
        viewModelScope.launch(Dispatchers.IO) {
            // Any non-null result from isMovieFavorite counts as a favorite.
            val isFav = mainRepository.isMovieFavorite(movie.id) != null
            val isSub = mainRepository.isSubscribedToMovie(movie.id)
            withContext(Dispatchers.Main) {
                isFavorite.value = isFav
                isSubscribed.value = isSub
            }
        }

        // Torrents
        torrentsJob?.cancel()
        // torrentsJob is declared below this method, but it is already initialized here because
        // initAll is reached only from setMovie or the init block at the end of the class.
        torrentsJob = viewModelScope.launch(Dispatchers.IO) {
            TorrentNamesFlow(mainRepository.flowAllTorrentsForMovieId(movie.id)).collect(DownloadedTorrentsCollector(this@DetailsViewModel))
        }
    }

    private var torrentsJob: Job? = null

    private fun initMovieInfo(movie: MovieDto) {
        // A movie already present in the app's info list is used as is, with no network call, and
        // the player bit is cleared synchronously.
        val matchInInfo = appViewModel.listMovieInfo.value.find { it.id == movie.id }
        if (matchInInfo != null) {
            _movieDto.value = matchInInfo
            mdbRating.value = matchInInfo.ratingMdb
            mdbVotes.value = matchInInfo.votesMdb
            toggleStateLoading(STATE_LOADING_PLAYER_BIT, false)
            return
        }

        // The torrent fetch starts before getFullMovie so the two overlap. Both player fetches
        // need fullMovie, so they start only after it returns, and then they run alongside each
        // other and the torrent fetch.
        viewModelScope.launch(Dispatchers.IO) {
            // Torrent links are fetched while the full movie loads.
            val ttDeferred = async { loadTorrentUrls(this@DetailsViewModel, movie) }

            val fullMovie = mainRepository.getFullMovie(movie.id)
            // The player bit is still cleared when the full movie is null, so the loading state
            // cannot stick, and the error is shown.
            if (fullMovie == null) {
                withContext(Dispatchers.Main) { showMovieInfoError() }
                // Returning here still waits for the torrent child to finish, by structured
                // concurrency, but its result is discarded.
                return@launch
            }

            val p1Deferred = async { loadPlayer1Urls(fullMovie, this@DetailsViewModel) }
            val p2Deferred = async { loadPlayer2Urls(fullMovie, this@DetailsViewModel) }

            // Await concurrent results and merge only non-null values into the parsed movie.
            val p1Urls = p1Deferred.await()
            val p2Urls = p2Deferred.await()
            val ttUrls = ttDeferred.await()
            // A null result keeps the value already parsed into fullMovie. When all three lists
            // are null, fullMovie is used unchanged.
            val resolvedMovie = if (p1Urls != null || p2Urls != null || ttUrls != null) {
                // For example, if only player 1 returns a list, the copy replaces playerUrls and
                // keeps player2Urls and torrentUrls from fullMovie.
                fullMovie.copy(
                    playerUrls = p1Urls ?: fullMovie.playerUrls,
                    player2Urls = p2Urls ?: fullMovie.player2Urls,
                    torrentUrls = ttUrls ?: fullMovie.torrentUrls,
                )
            } else {
                fullMovie
            }

            withContext(Dispatchers.Main) { applyMovieInfo(resolvedMovie) }
        }
    }

    private fun initComments(movie: MovieDto) {
        viewModelScope.launch(Dispatchers.IO) {
            val comments = mainRepository.getMovieComments(movie.id)
            withContext(Dispatchers.Main) {
                // A null comment list becomes empty, and the bit is cleared either way, so a
                // failed fetch does not leave the screen loading.
                _listComments.value = comments ?: emptyList()
                toggleStateLoading(STATE_LOADING_COMMENTS_BIT, false)
            }
        }
    }

    // ── Actions ───────────────────────────────────────────────────────────

    fun toggleFavorite(listId: Int = 0) {
        // The flag flips at once, on the caller's thread. The coroutine then reads it to choose
        // favorite or unfavorite, and the repository's result is not used. listId defaults to 0.
        val movie = _movieDto.value ?: return
        isFavorite.value = !isFavorite.value
        viewModelScope.launch(Dispatchers.IO) {
            if (isFavorite.value) {
                mainRepository.favoriteMovie(movie, listId)
            } else {
                mainRepository.unfavoriteMovie(movie.id)
            }
        }
    }

    fun toggleSubscribed() {
        val movie = _movieDto.value ?: return
        toggleStateLoading(STATE_LOADING_TOGGLE_SUBSCRIBE_BIT, true)
        viewModelScope.launch(Dispatchers.IO) {
            // The direction is chosen from the current flag: subscribe when false, unsubscribe
            // when true.
            val res = if (!isSubscribed.value) mainRepository.subscribeToMovie(movie)
            else mainRepository.unsubscribeToMovie(movie.id)
            withContext(Dispatchers.Main) {
                // The flag flips only when the repository reports success. The bit is cleared on
                // success or failure.
                if (res) isSubscribed.value = !isSubscribed.value
                toggleStateLoading(STATE_LOADING_TOGGLE_SUBSCRIBE_BIT, false)
            }
        }
    }

    fun addComment(text: String) {
        val movie = _movieDto.value ?: return
        toggleStateLoading(STATE_LOADING_ADD_COMMENT_BIT, true)
        viewModelScope.launch(Dispatchers.IO) {
            val res = mainRepository.commentMovie(movie.id, text)
            withContext(Dispatchers.Main) {
                toggleStateLoading(STATE_LOADING_ADD_COMMENT_BIT, false)
                // On success, comments are reloaded for whatever movie is current by then, which
                // can differ from the one commented on if setMovie ran in between.
                if (res) _movieDto.value?.let { initComments(it) }
            }
        }
    }

    // ── Movie action delegate ─────────────────────────────────────────────

    fun onMovieAction(
        items: List<MovieUrlItem>,
        info: MovieInfo,
        action: MovieInfoAction,
        onDownloadRequest: (movieId: String, movieTitle: String, movieInfo: MovieInfo) -> Unit,
        onPlay: (List<PlayerPlaylistItem>, Int) -> Unit,
        context: Context,
    ) {
        // Every action is a no-op while no movie is set. The online flag is read once, up front,
        // and is used by the PLAY and DOWNLOAD branches.
        val mDto = _movieDto.value ?: return
        val isNetworkOnline = appViewModel.isOnline.value

        when (action) {
            MovieInfoAction.PLAY -> {
                // Finds the voice group whose voice equals the chosen entry's voice. The safe cast
                // yields null when no such group exists, and the code then uses all items.
                val voiceButtonWithCachedItems = items.firstOrNull {
                    it is MovieUrlItem.VoiceButtonWithSubItems
                            && it.voice == info.voice
                } as? MovieUrlItem.VoiceButtonWithSubItems

                // Falls back to all items when the voice's own entries do not hold the one chosen.
                val listPlayerItems = voiceButtonWithCachedItems
                    ?.collectPlayerPlaylistItems(mDto, info.voice)
                    ?.takeIf { list -> list.any { it.movieInfo == info } }
                    ?: items.flatMap { it.collectPlayerPlaylistItems(mDto, info.voice) }
                // If no entry is the one chosen, playback starts at 0. The list must not be empty
                // and must hold only PlayerPlaylistMovieItem, or the cast or index throws.
                val indexOfItemToMovie = listPlayerItems.indexOfFirst {
                    (it as PlayerPlaylistItem.PlayerPlaylistMovieItem).movieInfo == info
                }.takeIf { it >= 0 } ?: 0
                // The chosen entry is taken from the same list that playback will use, so index
                // and item stay consistent.
                val movieItem =
                    listPlayerItems[indexOfItemToMovie] as PlayerPlaylistItem.PlayerPlaylistMovieItem

                // Local file path (downloaded movie) vs remote URL.
                val isLocalFile = movieItem.movieInfo.urlType == MovieInfo.UrlType.RAW
                        && Uri.parse(movieItem.movieInfo.baseUrl).scheme == null

                if (isLocalFile && preferences.externalDownloadedMoviePlayer) {
                    val file = File(movieItem.movieInfo.baseUrl)
                    // The FileProvider authority string must match the provider declared for the
                    // app, or getUriForFile throws. The read-grant flag lets the receiving app
                    // open the content URI.
                    val uri = FileProvider.getUriForFile(context, "com.renvibex.provider", file)
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setData(uri)
                        setDataAndType(uri, "video/mp4")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    context.startActivity(intent)
                    return
                } else if (!isLocalFile && !isNetworkOnline) {
                    android.widget.Toast.makeText(context, "\u042d\u0442\u043e\u0442 \u044d\u043f\u0438\u0437\u043e\u0434 \u043d\u0435 \u0441\u043a\u0430\u0447\u0435\u043d", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }

                // A WEB_VIEW item plays alone, stamped with this movie's id and title. Other types
                // get the whole list and the start index. Either way the movie is cached first.
                val playerItems = Ref.ObjectRef<List<PlayerPlaylistItem.PlayerPlaylistMovieItem>>()
                val selectedIndex = Ref.IntRef()
                if (movieItem.movieInfo.urlType == MovieInfo.UrlType.WEB_VIEW) {
                    playerItems.element = listOf(
                        movieItem.copy(
                            movie = mDto,
                        )
                    )
                } else {
                    playerItems.element = listPlayerItems
                    selectedIndex.element = indexOfItemToMovie
                }
                // Launched on viewModelScope's default main dispatcher, not IO, so onPlay is
                // invoked from there.
                viewModelScope.launch {
                    playMovieAction(onPlay, playerItems, selectedIndex, this@DetailsViewModel, mDto, movieItem)
                }
            }

            MovieInfoAction.ADD_TO_PLAYLIST -> {
                viewModelScope.launch(Dispatchers.IO) {
                    // Caching and adding run in the same coroutine, so the movie is stored before
                    // the playlist entry that refers to it.
                    mainRepository.cacheMovie(mDto)
                    mainRepository.addToPlaylist(
                        mDto.id, info.baseUrl,
                        info.season, info.episode, info.voice,
                    )
                }
            }

            MovieInfoAction.REMOVE_FROM_PLAYLIST -> {
                viewModelScope.launch(Dispatchers.IO) {
                    // Removal is keyed by movie id, season, episode and voice. The base URL is not
                    // part of the key.
                    mainRepository.removeFromPlaylist(
                        mDto.id, info.season, info.episode, info.voice
                    )
                }
            }

            MovieInfoAction.DOWNLOAD -> {
                if (!isNetworkOnline) {
                    android.widget.Toast.makeText(context, "\u041d\u0435\u0442 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043a \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }
                // The cache write runs in its own coroutine, so onDownloadRequest can be invoked
                // before it completes.
                cacheCurrentMovie()
                onDownloadRequest.invoke(mDto.id, mDto.title, info)
            }

            MovieInfoAction.CANCEL_DOWNLOAD -> {
                // The file name is derived from movie id, voice string, season and episode. It
                // must match the name MovieDownloadManager used when the download started.
                val nameFile = MovieDownloadManager.DownloadedMovie(
                    mDto.id, info.voice.toString(), info.season, info.episode
                ).fileName
                MovieDownloadManager.cancelDownload(nameFile, context)
            }

            MovieInfoAction.DELETE -> {
                // The Boolean result of File.delete is ignored, so a missing file or a failed
                // delete produces no feedback.
                MovieDownloadManager.DownloadedMovie(
                    mDto.id, info.voice.toString(), info.season, info.episode
                ).getFile(context).delete()
            }
        }
    }

    // ── Rating ────────────────────────────────────────────────────────────

    fun rateMovie(rating: Int) {
        val mDto = _movieDto.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // A null response leaves the current rating and votes unchanged.
            val resp = mainRepository.rateMovie(mDto.id, rating) ?: return@launch
            withContext(Dispatchers.Main) {
                mdbRating.value = resp.getRating()
                mdbVotes.value = resp.getVotes()
            }
        }
    }

    // ── Playlist query ────────────────────────────────────────────────────

    fun isInPlaylist(seasonAndEpisode: Pair<String, String?>?, voice: String?): Boolean {
        val mDto = _movieDto.value ?: return false
        // This is checked against the cached playlist kept by the init block's collector. A null
        // pair matches only entries whose season and episode are both null. For example, Pair("1",
        // "2") with voice "x" needs all four fields equal.
        return playlistItems.value.any { dto ->
            dto.movieId == mDto.id &&
                    dto.season == seasonAndEpisode?.first &&
                    dto.episode == seasonAndEpisode?.second &&
                    dto.voice == voice
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    fun cacheCurrentMovie() {
        val mDto = _movieDto.value ?: return
        // This fires and forgets. Callers do not wait for the cache write.
        viewModelScope.launch(Dispatchers.IO) { mainRepository.cacheMovie(mDto) }
    }

    /**
     * This is a read-modify-write on the flow value. For example, mask 3 with ADD_COMMENT set
     * gives 11, and then clearing PLAYER gives 10.
     */
    fun toggleStateLoading(bit: Int, value: Boolean) {
        _stateLoading.value = when (value) {
            true -> _stateLoading.value or bit
            else -> _stateLoading.value and bit.inv()
        }
    }

    /**
     * onMovieAction handles each value in a when with no else branch, so a new value needs its own
     * branch there.
     */
    enum class MovieInfoAction {
        PLAY,
        ADD_TO_PLAYLIST,
        REMOVE_FROM_PLAYLIST,
        DOWNLOAD,
        CANCEL_DOWNLOAD,
        DELETE,
    }

    /**
     * This block comes after all property declarations, so torrentsJob, playlistItems and the
     * loading flow are initialized before initAll touches them. Moving it above them would let
     * their initializers overwrite values set here.
     */
    init {
        _movieDto.value?.let { initAll(it) }

        // The playlist flow is collected for the whole ViewModel lifetime. The collector keeps
        // playlistItems current for isInPlaylist.
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.flowPlaylist().collect(PlaylistCollector(this@DetailsViewModel))
        }
    }
}
