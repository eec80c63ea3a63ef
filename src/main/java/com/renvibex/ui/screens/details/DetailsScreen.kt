/*
 * Shows a movie details screen driven by DetailsViewModel, and only once the view model holds a
 * movie. It draws a top bar with favorite and subscribe toggles, a five-tab row, the content of
 * the chosen tab, and overlay dialogs. The video, torrent and trailer lists are rebuilt through
 * derivedStateOf from the movie, the repository's watched-parts flow and the download manager's
 * list, so a newly watched episode or a finished download refreshes them. The tab index and dialog
 * flags live in rememberSaveable state, and actions go to the view model or to the caller's
 * callbacks.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.AppViewModel
import com.renvibex.MovieDownloadManager
import com.renvibex.Preferences
import com.renvibex.R
import com.renvibex.dto.MovieInfo
import com.renvibex.dto.MoviePlayer2Urls
import com.renvibex.dto.MoviePlayerUrls
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.TorrentUrl
import com.renvibex.dto.WatchedPart
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppButtonPrimary
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppLoadingDialog
import com.renvibex.ui.components.AppMessageDialog
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTab
import com.renvibex.ui.components.AppTabRow
import com.renvibex.ui.components.AppTopBar
import com.renvibex.ui.components.DialogFavoriteType
import com.renvibex.ui.components.SuggestLoginDialog
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Composable
fun DetailsScreen(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    onPlay: (playList: List<PlayerPlaylistItem>, playListIndex: Int) -> Unit,
    onDownloadRequest: (movieId: String, movieTitle: String, movieInfo: MovieInfo) -> Unit,
    onTorrentMagnetSelect: (url: String?) -> Unit,
    onLoginRequest: () -> Unit,
    onCastSelect: (castId: Int) -> Unit,
    onSettingsOpen: () -> Unit
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    // Set only after layout in onGloballyPositioned, so the first frame always uses the narrow
    // layout until the width is measured.
    val isWideMode = remember { mutableStateOf(false) }
    val preferences = Preferences(context)

    // The initializer runs only when the ViewModelStoreOwner has no DetailsViewModel yet; later
    // recompositions reuse the same instance with its original arguments.
    val vmDetails: DetailsViewModel = viewModel {
        DetailsViewModel(context, mainRepository, appViewModel)
    }

    val movieDto by vmDetails.movieDto.collectAsState()
    // The false initial value means no loading dialog is shown before the first emission.
    val stateLoading by vmDetails.stateLoading.collectAsState(false)
    val stateMessage by vmDetails.stateMessage.collectAsState()
    val listComments by vmDetails.listComments.collectAsState()
    val scope = rememberCoroutineScope()

    // The derived value is a Flow: reading movieDto inside it builds a new repository flow
    // whenever the movie changes, and when there is no movie it falls back to a flow that emits
    // one empty list.
    val watchedPartsFlow = remember {
        derivedStateOf {
            (movieDto?.let { mainRepository.getWatchedParts(it.id) }
                ?: flow<List<WatchedPart>> { emit(emptyList<WatchedPart>()) })
                .map { it.map { p -> p.season to p.episode } }
        }
    }
    // collectAsState switches collection when the derived Flow instance changes, giving (season,
    // episode) pairs, which start as empty until the first emission.
    val watchedParts by watchedPartsFlow.value.collectAsState(initial = emptyList())

    val downloads by MovieDownloadManager.downloads(context).collectAsState(emptyList())
    val movieUrls by remember {
        // Reads movieDto, watchedParts and downloads as state, so the list is recomputed whenever
        // any of them changes, and it is empty while there is no movie.
        derivedStateOf {
            movieDto?.let {
                MoviePlayerUrls.createMovieUrlItems(
                    movieId = it.id,
                    playerUrls = it.playerUrls,
                    seasonsDescriptions = it.seasonsDescriptions,
                    watchedParts = watchedParts,
                    downloaded = downloads,
                    filesDir = context.filesDir.absolutePath
                )
            } ?: emptyList()
        }
    }
    // Null movie fields become empty lists, so this list can be built even before a movie is
    // loaded.
    val movieUrls2 by remember {
        derivedStateOf {
            MoviePlayer2Urls.createMovieUrlItems(
                items = movieDto?.player2Urls ?: emptyList(),
                seasonsDescriptions = movieDto?.seasonsDescriptions ?: emptyList(),
                watchedParts = watchedParts,
            )
        }
    }
    val torrentUrls by remember {
        derivedStateOf {
            TorrentUrl.createMovieUrlItems(
                torrentUrls = movieDto?.torrentUrls ?: emptyList(),
                downloadedTorrentsHashAndName = vmDetails.downloadedTorrentsHashAndName.toMap(),
            )
        }
    }
    // Passes null trailers through unchanged when the movie or its player URLs are missing.
    val movieTrailerUrls by remember {
        derivedStateOf {
            MoviePlayerUrls.createMovieUrlTrailersItems(
                trailers = movieDto?.playerUrls?.trailers,
            )
        }
    }

    // Computed once while the screen stays in composition, so a login made elsewhere is not seen
    // until the screen is recreated.
    val isLoggedIn = remember {
        Preferences(context.applicationContext).userKey.isNullOrEmpty().not()
    }

    val dialogSuggestLogin = rememberSaveable { mutableStateOf(false) }
    val dialogSelectType = rememberSaveable { mutableStateOf(false) }

    // Local copy allows a smart cast, and while it is null nothing is drawn, not even the loading
    // or message dialogs further down.
    val movie = movieDto
    if (movie != null) {
        AppScaffold { innerPadding ->
            val scrollState = rememberScrollState()
            // Index order is 0 Synopsis, 1 Video, 2 Torrent, 3 Trailers, 4 Comments, and it must
            // match both the tab list and the when below.
            val tab = rememberSaveable { mutableIntStateOf(0) }
            Column(
                modifier = Modifier
                    .onGloballyPositioned {
                        // Converts measured pixels to dp, so at density 2.0 a width of 1440px
                        // gives 720dp, which already counts as wide.
                        val widthDp = with(density) { it.size.width.toDp() }
                        isWideMode.value = widthDp >= 720.dp
                    }
                    .verticalScroll(scrollState)
                    .padding(innerPadding),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppTopBar(
                    title = movie.title,
                    subtitle = movie.titleEnglish,
                ) {
                    // Read during composition, so the star icon recomposes when the favorite state
                    // changes.
                    val isFavorite = vmDetails.isFavorite.value
                    AppIconButton(
                        onClick = {
                            if (isFavorite) {
                                vmDetails.toggleFavorite()
                            } else {
                                dialogSelectType.value = true
                            }
                        },
                        icon = if (isFavorite) R.drawable.ic_star_filled else R.drawable.ic_star,
                        contentDescription = if (isFavorite) "Удалить из закладок" else "Добавить в закладки",
                    )
                    val isSubscribed = vmDetails.isSubscribed.value
                    AppIconButton(
                        onClick = {
                            if (isLoggedIn) {
                                vmDetails.toggleSubscribed()
                            } else {
                                dialogSuggestLogin.value = true
                            }
                        },
                        icon = if (isSubscribed) R.drawable.ic_bell_filled else R.drawable.ic_bell,
                        contentDescription = if (isSubscribed) "Отписаться" else "Подписаться",
                    )
                }
                // таб список
                Spacer(modifier = Modifier.height(8.dp))
                AppTabRow(tab.intValue) {
                    // Synopsis and Comments are always enabled, and Video is enabled when either
                    // player list has items. A disabled tab that is still the saved index keeps
                    // showing its possibly empty content.
                    listOf(
                        "Синопсис" to true,
                        "Видео" to (movieUrls + movieUrls2).isNotEmpty(),
                        "Торрент" to torrentUrls.isNotEmpty(),
                        "Трейлеры" to movieTrailerUrls.isNotEmpty(),
                        "Комментарии" to true,
                    ).forEachIndexed { index, (title, visible) ->
                        AppTab(
                            enabled = visible,
                            selected = tab.intValue == index,
                            onClick = {
                                tab.intValue = index
                            },
                            onFocus = {
                                tab.intValue = index
                            },
                            text = title,
                        )
                    }
                }
                // содержимое табов
                Spacer(modifier = Modifier.height(16.dp))
                when (tab.intValue) {
                    0 -> DetailView(
                        viewModel = vmDetails,
                        wideLayout = isWideMode.value,
                        movieDto = movie,
                        onOpenSequel = {
                            vmDetails.setMovie(it.mapToMovieDto())
                            scope.launch {
                                // animateScrollTo suspends, so it runs in the coroutine scope
                                // after the sequel is set, bringing the new movie's header into
                                // view and dropping focus left on the old content.
                                scrollState.animateScrollTo(0)
                                focusManager.clearFocus()
                            }
                        },
                        onCastSelect = onCastSelect,
                    )

                    1, 2, 3 -> {
                        // The else branch only satisfies when's exhaustiveness, since this block
                        // runs just for tabs 1 to 3.
                        val data = when (tab.intValue) {
                            1 -> movieUrls + movieUrls2
                            2 -> torrentUrls
                            3 -> movieTrailerUrls
                            else -> emptyList()
                        }
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The warning appears above the torrent list without hiding it, and
                            // the preference is read on each recomposition.
                            if (tab.intValue == 2 && !preferences.torrentMainSwitchEnabled) {
                                Text(
                                    text = "Внимание! Торрент-клиент запрещён! Разрешите его в настройках для загрузки нового контента",
                                    style = MaterialTheme.typography.bodyMedium,
                                    textAlign = TextAlign.Center,
                                )
                                AppButtonPrimary(
                                    text = "Открыть настройки",
                                    onClick = onSettingsOpen
                                )
                            }
                            // The handler passes the whole tab list together with the chosen item,
                            // in line with onPlay taking a playlist and an index.
                            MovieUrls(
                                appViewModel = appViewModel,
                                items = data,
                                onMovieAction = { urlItem, playerType ->
                                    vmDetails.onMovieAction(
                                        items = data,
                                        info = urlItem,
                                        action = playerType,
                                        onDownloadRequest = onDownloadRequest,
                                        onPlay = onPlay,
                                        context = context,
                                    )
                                },
                                onTorrentMagnetSelect = {
                                    // сохраняем в кеш фильм
                                    vmDetails.cacheCurrentMovie()
                                    onTorrentMagnetSelect(it)
                                },
                                onExpand = {
                                    scope.launch {
                                        // Scrolls 128dp past the current position, converted to
                                        // pixels (256px at density 2.0), so newly expanded items
                                        // come into view.
                                        scrollState.animateScrollTo(scrollState.value + with(density) { 128.dp.toPx() }.toInt())
                                    }
                                },
                                isInPlaylist = { seasonAndEpisode, voice ->
                                    vmDetails.isInPlaylist(seasonAndEpisode, voice)
                                },
                            )
                        }
                    }

                    // New comments are handed to the view model, and the list shown here comes
                    // from its listComments flow.
                    4 -> CommentsView(
                        wide = isWideMode.value,
                        listComments = listComments,
                        onAddComment = {
                            vmDetails.addComment(it)
                        },
                    )
                }
            }
        }
        // Dialogs are placed outside the scaffold's column so they overlay the scrolled content.
        if (dialogSuggestLogin.value) {
            SuggestLoginDialog(
                wide = isWideMode.value,
                featureName = "подписки",
                onClose = { loginSuggested ->
                    dialogSuggestLogin.value = false
                    if (loginSuggested) {
                        // Navigation to login happens only when the dialog reports that the user
                        // accepted.
                        onLoginRequest.invoke()
                    }
                }
            )
        }
        if (dialogSelectType.value) {
            // The selected index points into preferences.listFavoriteId, and that id becomes the
            // bookmark list passed to toggleFavorite before the dialog closes.
            DialogFavoriteType(
                isWide = isWideMode.value,
                onClose = {
                    dialogSelectType.value = false
                },
                onSelect = { index ->
                    vmDetails.toggleFavorite(preferences.listFavoriteId[index])
                    dialogSelectType.value = false
                },
            )
        }
        stateMessage?.let { message ->
            AppMessageDialog(
                text = message,
                wide = isWideMode.value,
            ) {
                // Clearing the message on dismiss removes the dialog, since it is shown only while
                // stateMessage is non-null.
                vmDetails.setStateMessage(null)
            }
        }
        if (stateLoading) {
            // Shown while the view model reports loading, drawn on top of whatever tab is open.
            AppLoadingDialog()
        }
    }
}
