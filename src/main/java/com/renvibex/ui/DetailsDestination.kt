/*
 * Builds the callbacks the details screen needs and passes them to it, turning each user action
 * into navigation or a download. Playing a non-web item goes through navigateToPlayer2 with a
 * filtered list. A web-view item instead opens route "u/" with its URL percent-encoded. Downloads
 * need server variables from the view model, and the MovieDownloadController they create is put
 * into the shared state holder.
 */
package com.renvibex.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.renvibex.AppViewModel
import com.renvibex.dto.MovieInfo
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.details.DetailsScreen
import com.renvibex.ui.screens.details.MovieDownloadController
import java.net.URLEncoder

class DetailsDestination(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val controller: NavHostController,
    private val navigateToPlayer2: (List<PlayerPlaylistItem>, Int) -> Unit,
    private val context: Context,
    private val movieDownloadLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val movieDownloadController: MutableState<MovieDownloadController?>
) {
    /**
     * Precondition: the cursor must be in range of ppl, and the item there must be a
     * PlayerPlaylistMovieItem, or the index or the cast throws.
     */
    private val navigateToPlayer: (List<PlayerPlaylistItem>, Int) -> Unit = { ppl, cursor ->
        val clickedVideoItem = (ppl[cursor] as PlayerPlaylistItem.PlayerPlaylistMovieItem)
        if (clickedVideoItem.movieInfo.urlType != MovieInfo.UrlType.WEB_VIEW) {
            // The player gets only non-web items; the cursor follows the clicked item, or starts at 0
            val list = ppl.filter { !it.isWebView }
            // For example, with ppl = [web, A, B] and cursor 2, the list is [A, B] and the cursor
            // becomes 1.
            val listPlaylistCursor = list.indexOf(clickedVideoItem).coerceAtLeast(0)
            navigateToPlayer2(list, listPlaylistCursor)
        } else {
            // URLEncoder form-encodes the URL, turning spaces into '+' and escaping '/', so the
            // whole URL fits into one path segment of the route.
            val encoded = URLEncoder.encode(clickedVideoItem.movieInfo.getWebViewUrl(), "utf-8")
            controller.navigate("u/${encoded}")
        }
    }
    /**
     * When serverVariables is null, nothing happens: no controller is created, and the shared
     * state keeps its earlier value.
     */
    private val downloadMovie: (String, String, MovieInfo) -> Unit =
        { id, title, info ->
            val serverVariables =
                appViewModel.serverVariables.value
            if (serverVariables != null) {
                val movieDownloadController = MovieDownloadController(
                    id,
                    title,
                    info
                )
                movieDownloadController.askNotificationsAndDownloadMovie(
                    context,
                    serverVariables,
                    movieDownloadLauncher
                )
                // The controller is stored only after the download request has started, and it
                // replaces any earlier controller held in the shared state.
                this.movieDownloadController.value = movieDownloadController
            }
        }
    /**
     * The link is encoded the same way as the web-view URL before it is appended to route "q/".
     */
    private val onTorrentMagnetSelect: (link: String?) -> Unit = { link ->
        val encoded = URLEncoder.encode(link, "utf-8")
        controller.navigate("q/${encoded}")
    }
    /**
     * Login and settings both lead to the same route "s".
     */
    private val onLoginRequest: () -> Unit = {
        controller.navigate("s")
    }
    /**
     * The integer is appended without encoding, since its digits and optional minus sign are
     * already safe in a path.
     */
    private val onCastSelect: (Int) -> Unit = {
        controller.navigate("p/${it}")
    }
    private val onSettingsOpen: () -> Unit = {
        controller.navigate("s")
    }

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Each call passes the same lambda instances held in fields, so a recomposition does not
        // hand the screen new callback objects.
        DetailsScreen(
            appViewModel,
            mainRepository,
            navigateToPlayer,
            downloadMovie,
            onTorrentMagnetSelect,
            onLoginRequest,
            onCastSelect,
            onSettingsOpen
        )
    }
}
