/*
 * Builds the app's Compose navigation graph and owns the state that several destinations share. A
 * playlist (the items plus a current index) lives in remembered state: some destinations receive
 * the state holders and write to them directly, while others get navigateToPlayer2, which writes
 * both values and then opens the Player2 route that reads them. A nullable download controller
 * holder and a launcher built around downloadFile are handed to the details destination, so a
 * download runs only once a controller and server variables both exist.
 * navigateAppDrawerDestination turns drawer item ids into routes, and navigateDetails selects a
 * movie before opening its details.
 */
package com.renvibex.ui

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.net.toUri
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.renvibex.AppViewModel
import com.renvibex.BuildConfig
import com.renvibex.dto.MovieDto
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_ABOUT
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_COLLECTIONS
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_DOWNLOADS
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_FAVORITES
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_HISTORY
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_MOVIES
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_PLAYLIST
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_PROFILE
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_SUBSCRIPTIONS
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_TV_CHANNELS
import com.renvibex.ui.screens.collection.CollectionScreen
import com.renvibex.ui.screens.collections.CollectionsScreen
import com.renvibex.ui.screens.details.MovieDownloadController
import com.renvibex.ui.screens.history.HistoryScreen
import com.renvibex.ui.screens.player2.Player2Screen
import com.renvibex.ui.screens.profile.ProfileScreen
import com.renvibex.ui.screens.subscriptions.SubscriptionsScreen
import com.renvibex.ui.screens.update.UpdateScreen
import java.io.File
import kotlin.system.exitProcess

/**
 * Argument keys: each appears in braces inside a route template below and is read back under the
 * same key from the back stack entry's arguments.
 */
private const val ARG_URL = "m"
private const val ARG_COLLECTION_ID = "e"
private const val ARG_CAST_ID = "h"
private const val ARG_TITLE = "b"

/**
 * Route bases: a route with arguments is reached by navigating to the base followed by "/" and
 * each value in template order.
 */
private const val DESTINATION_HOME = "x"
private const val DESTINATION_TV_CHANNELS = "j"
private const val DESTINATION_COLLECTIONS = "p"
private const val DESTINATION_PROFILE = "s"
private const val DESTINATION_HISTORY = "i"
private const val DESTINATION_SUBSCRIPTIONS = "g"
private const val DESTINATION_TORRENT_MAGNET = "q"
private const val DESTINATION_PLAYLIST = "d"
private const val DESTINATION_FAVORITES = "z"
private const val DESTINATION_DOWNLOADS = "c"
private const val DESTINATION_ABOUT = "v"
private const val DESTINATION_DETAILS = "n"
private const val DESTINATION_CAST = "p"
private const val DESTINATION_UPDATE = "b"

private const val DESTINATION_LEGACY_WEB_VIEW_PLAYER = "u"
private const val DESTINATION_LEGACY_TV_PLAYER = "k"

/**
 * This route takes no path arguments; its playlist arrives through the shared state that
 * navigateToPlayer2 sets.
 */
private const val DESTINATION_PLAYER2 = "y"

@Composable
fun AppNavigation(repository: MainRepository, model: AppViewModel) {
	// The holders are remembered so the playlist survives recomposition, and the MutableState
	// objects themselves are passed to the destinations that write to them.
	val navController = rememberNavController()
	val playlistItemsState = remember {
		mutableStateOf<List<PlayerPlaylistItem>>(emptyList())
	}
	var playlistItems by playlistItemsState
	val playlistItemIndexState = remember {
		mutableIntStateOf(0)
	}
	var playlistItemIndex by playlistItemIndexState
	// Keyed on navController so the lambda keeps its identity; both writes happen before navigate,
	// so Player2Screen sees the new list and index in its first composition.
	val navigateToPlayer2 = remember(navController) {
		{ newPlaylistItems: List<PlayerPlaylistItem>, newPlaylistItemIndex: Int ->
			playlistItems = newPlaylistItems
			playlistItemIndex = newPlaylistItemIndex
			navController.navigate(DESTINATION_PLAYER2)
		}
	}
	val context = LocalContext.current
	// Starts as null; while it stays null, downloadFile does nothing.
	val downloadControllerState = remember {
		mutableStateOf<MovieDownloadController?>(null)
	}
	var downloadController by downloadControllerState
	// The download starts only when serverVariables has a value and a controller is set; otherwise
	// the call is silently skipped.
	val downloadFile = remember(model, context) {
		{
			model.serverVariables.value?.let { serverVariables ->
				downloadController?.downloadMovie(context, serverVariables)
			}
			// Makes the lambda return Unit whatever the let chain evaluates to.
			Unit
		}
	}
	// The launcher wraps downloadFile and goes, with the controller holder, to the details
	// destination.
	val launcher = MovieDownloadController.rememberLauncher(downloadFile)

	// Logs each navigation with its resolved arguments in debug builds.
	if (BuildConfig.DEBUG) {
		// Remembered so that the same listener instance is both added and removed; the
		// DisposableEffect removes it when this leaves composition or navController changes.
		val listener = remember {
			NavController.OnDestinationChangedListener { _, destination, arguments ->
				var route = destination.route ?: destination.id.toString()
				if (arguments != null) {
					for (key in arguments.keySet()) {
						route = route.replace("{$key}", arguments[key].toString())
					}
				}
				Log.d("AppNavigation", "Destination changed: $route")
			}
		}
		DisposableEffect(navController) {
			navController.addOnDestinationChangedListener(listener)
			onDispose {
				navController.removeOnDestinationChangedListener(listener)
			}
		}
	}

	// The build-config start destination wins when it is non-null; otherwise the graph starts at
	// home.
	NavHost(navController, startDestination = BuildConfig.DEBUG_START_DISTINATION ?: DESTINATION_HOME) {
		// These destination factories are invoked at once with the AnimatedContentScope receiver
		// and the back stack entry.
		composable(DESTINATION_HOME) { HomeComposable(model, repository, navController)(this, it) }
		composable(DESTINATION_TV_CHANNELS) {
			TvChannelsDestination(model, repository, navController, playlistItemsState, playlistItemIndexState)(this, it)
		}
		composable(DESTINATION_COLLECTIONS) {
			// The title is percent-encoded so that a "/" or space in it cannot split or break the
			// path segments.
			CollectionsScreen(model, repository, { navigateAppDrawerDestination(navController, it) }) {
				navController.navigate("$DESTINATION_COLLECTIONS/${it.id}/${Uri.encode(it.title)}")
			}
		}
		composable(
			"$DESTINATION_COLLECTIONS/{$ARG_COLLECTION_ID}/{$ARG_TITLE}",
			arguments = listOf(
				navArgument(ARG_COLLECTION_ID) {
					// An IntType argument means a non-numeric id segment does not match this
					// route.
					type = NavType.IntType
				},
				navArgument(ARG_TITLE) {
					type = NavType.StringType
				},
			),
		) { entry ->
			val collectionId = remember(entry) {
				entry.arguments!!.getInt(ARG_COLLECTION_ID)
			}
			val title = remember(entry) {
				entry.arguments!!.getString(ARG_TITLE)
			}
			CollectionScreen(model, repository, collectionId, title!!) { navigateDetails(model, navController, it) }
		}
		composable(DESTINATION_PROFILE) {
			// The profile supplies a movie id, not a MovieDto, so the model opens the movie by id
			// before details is shown.
			ProfileScreen(model, repository) {
				model.openMovieById(it)
				navController.navigate(DESTINATION_DETAILS)
			}
		}
		composable(DESTINATION_HISTORY) { HistoryScreen(repository) { navigateDetails(model, navController, it) } }
		composable(DESTINATION_SUBSCRIPTIONS) { SubscriptionsScreen(repository) { navigateDetails(model, navController, it) } }
		composable(
			"$DESTINATION_TORRENT_MAGNET/{$ARG_URL}",
			arguments = listOf(
				navArgument(ARG_URL) {
					type = NavType.StringType
				}
			)
		) { entry ->
			TorrentMagnetComposable(model, repository, navController, playlistItemsState, playlistItemIndexState)(this, entry)
		}
		// The playlist screen gets navigateToPlayer2 rather than the raw state holders.
		composable(DESTINATION_PLAYLIST) {
			PlaylistComposable(model, repository, navigateToPlayer2, navController)(this, it)
		}
		composable(DESTINATION_FAVORITES) { FavoritesComposable(repository, model, navController)(this, it) }
		composable(DESTINATION_DOWNLOADS) { DownloadsComposable(repository, model, navController)(this, it) }
		composable(DESTINATION_ABOUT) { AboutComposable(model, repository, navController)(this, it) }
		composable(DESTINATION_DETAILS) {
			// Nothing in this version consumes the relaunch callback that details once took.
			val relaunch: (String) -> Unit = {
					context.packageManager
						.getLaunchIntentForPackage(it)
						?.let { launchIntent ->
							context.startActivity(Intent.makeRestartActivityTask(launchIntent.component))
							exitProcess(0)
						}
				}
			// This is the only destination handed downloadControllerState, so it is the only one
			// here able to give downloadFile a controller.
			DetailsDestination(model, repository, navController, navigateToPlayer2, context, launcher, downloadControllerState)(this, it)
		}
		composable(
			"$DESTINATION_CAST/{$ARG_CAST_ID}",
			arguments = listOf(navArgument(ARG_CAST_ID) {
				type = NavType.IntType
			})
		) { entry ->
			val castId = remember(entry) {
				entry.arguments!!.getInt(ARG_CAST_ID)
			}
			CastDestination(repository, model, navController)(this, entry)
		}
		composable(
			"$DESTINATION_LEGACY_WEB_VIEW_PLAYER/{$ARG_URL}",
			arguments = listOf(
				navArgument(ARG_URL) {
					type = NavType.StringType
				}
			),
		) { entry ->
			EmbeddedVideoDestination(model, repository)(this, entry)
		}
		composable(DESTINATION_LEGACY_TV_PLAYER) {
			NativePlayerDestination(model, repository, playlistItemsState, playlistItemIndexState)(this, it)
		}
		// Reading the delegated values here means any later write to the shared playlist
		// recomposes the player with the new values.
		composable(DESTINATION_PLAYER2) { Player2Screen(playlistItems, playlistItemIndex, repository) }
		composable(
			"$DESTINATION_UPDATE/{$ARG_URL}",
			arguments = listOf(
				navArgument(ARG_URL) {
					type = NavType.StringType
				}
			),
		) { entry ->
			val url = entry.arguments!!.getString(ARG_URL)!!
			UpdateScreen(url)
		}
	}
}

/**
 * Any id without a case throws IllegalStateException through error() before any navigation
 * happens.
 */
internal fun navigateAppDrawerDestination(navHostController: NavHostController, destinationId: Int) {
	val route = when (destinationId) {
		APP_DRAWER_DESTINATION_MOVIES -> DESTINATION_HOME
		APP_DRAWER_DESTINATION_TV_CHANNELS -> DESTINATION_TV_CHANNELS
		APP_DRAWER_DESTINATION_COLLECTIONS -> DESTINATION_COLLECTIONS
		APP_DRAWER_DESTINATION_PROFILE -> DESTINATION_PROFILE
		APP_DRAWER_DESTINATION_HISTORY -> DESTINATION_HISTORY
		APP_DRAWER_DESTINATION_SUBSCRIPTIONS -> DESTINATION_SUBSCRIPTIONS
		APP_DRAWER_DESTINATION_FAVORITES -> DESTINATION_FAVORITES
		APP_DRAWER_DESTINATION_DOWNLOADS -> DESTINATION_DOWNLOADS
		APP_DRAWER_DESTINATION_PLAYLIST -> DESTINATION_PLAYLIST
		APP_DRAWER_DESTINATION_ABOUT -> DESTINATION_ABOUT
		else -> error("Destination `$destinationId` is not found")
	}
	navHostController.navigate(route) {
		// For negative ids, popUpTo(0) inclusive clears the whole back stack and launchSingleTop
		// avoids a duplicate on top; non-negative ids push onto the existing stack.
		if (destinationId < 0) {
			popUpTo(0) { inclusive = true }
			launchSingleTop = true
		}
	}
}

/** A movie card's job on every list: the movie becomes the selected one, then its details open. */
private fun navigateDetails(model: AppViewModel, navController: NavHostController, movie: MovieDto) {
	// The selection is set before navigating so that details finds the movie on its first
	// composition.
	model.setSelectedMovie(movie)
	navController.navigate(DESTINATION_DETAILS)
}
