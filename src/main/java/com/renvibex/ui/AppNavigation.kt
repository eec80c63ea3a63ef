package com.renvibex.ui

import android.content.Intent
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
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.screens.details.MovieDownloadController
import java.io.File
import kotlin.system.exitProcess

private const val ARG_URL = "m"
private const val ARG_COLLECTION_ID = "e"
private const val ARG_CAST_ID = "h"
private const val ARG_TITLE = "b"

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

private const val DESTINATION_PLAYER2 = "y"

@Composable
fun AppNavigation(repository: MainRepository, model: AppViewModel) {
	val navController = rememberNavController()
	var playlistItems by remember {
		mutableStateOf<List<PlayerPlaylistItem>>(emptyList())
	}
	var playlistItemIndex by remember {
		mutableIntStateOf(0)
	}
	// Stores the playlist and index in shared state before navigating, because the player route
	// carries no arguments and reads them from this state when it is composed. Keyed on
	// navController so screens get the same lambda across recompositions.
	val navigateToPlayer2 = remember(navController) {
		{ newPlaylistItems: List<PlayerPlaylistItem>, newPlaylistItemIndex: Int ->
			playlistItems = newPlaylistItems
			playlistItemIndex = newPlaylistItemIndex
			navController.navigate(DESTINATION_PLAYER2)
		}
	}
	val context = LocalContext.current
	var downloadController by remember {
		mutableStateOf<MovieDownloadController?>(null)
	}
	// Does nothing when server variables are not loaded yet or no screen has set a download
	// controller. The trailing Unit fixes the lambda's return type whatever downloadMovie returns.
	val downloadFile = remember(model, context) {
		{
			model.serverVariables.value?.let { serverVariables ->
				downloadController?.downloadMovie(context, serverVariables)
			}
			Unit
		}
	}
	val launcher = MovieDownloadController.rememberLauncher(downloadFile)

	// Logs each navigation with its resolved arguments in debug builds.
	if (BuildConfig.DEBUG) {
		// Remembered so the same listener instance is added and later removed on dispose.
		val listener = remember {
			NavController.OnDestinationChangedListener { _, destination, arguments ->
				var route = destination.route ?: destination.id.toString()
				if (arguments != null) {
					for (key in arguments.keySet()) {
						// Fills route placeholders with their values, e.g. "p/{h}" with h = 5 logs
						// "p/5". Keys absent from the route leave it unchanged.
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

	// A debug start route from the build config wins; when it is null the app opens on home.
	NavHost(navController, startDestination = BuildConfig.DEBUG_START_DISTINATION ?: DESTINATION_HOME) {
		composable(DESTINATION_HOME) { Home(model, repository, navController) }
		composable(DESTINATION_TV_CHANNELS) {
			TVChannels(
				model,
				repository,
				navController,
				navigateToPlayer2 = { newPlaylistItems, newPlaylistItemIndex ->
					playlistItems = newPlaylistItems
					playlistItemIndex = newPlaylistItemIndex
					navController.navigate(DESTINATION_PLAYER2)
				},
				onClickChannel = { channel ->
					if (channel.category.hasVideo) {
						playlistItems = listOf(channel)
						playlistItemIndex = 0
						navController.navigate(DESTINATION_PLAYER2)
					}
				},
			)
		}
		composable(DESTINATION_COLLECTIONS) { Collections(model, repository, navController) }
		composable(
			"$DESTINATION_COLLECTIONS/{$ARG_COLLECTION_ID}/{$ARG_TITLE}",
			arguments = listOf(
				navArgument(ARG_COLLECTION_ID) {
					type = NavType.IntType
				},
				navArgument(ARG_TITLE) {
					type = NavType.StringType
				},
			),
		) { entry ->
			val collectionId = remember(entry) {
				// The route declares its arguments, so the bundle is present. It is read once per
				// back stack entry.
				entry.arguments!!.getInt(ARG_COLLECTION_ID)
			}
			val title = remember(entry) {
				entry.arguments!!.getString(ARG_TITLE)
			}
			CollectionDetails(collectionId, title, repository, model, navController)
		}
		composable(DESTINATION_PROFILE) { DetailedProfile(model, repository, navController) }
		composable(DESTINATION_HISTORY) { History(repository, model, navController) }
		composable(DESTINATION_SUBSCRIPTIONS) { Subscriptions(repository, model, navController) }
		composable(
			"$DESTINATION_TORRENT_MAGNET/{$ARG_URL}",
			arguments = listOf(
				navArgument(ARG_URL) {
					type = NavType.StringType
				}
			)
		) { entry ->
			val url = remember(entry) {
				// A blank link becomes null, so the screen gets no link rather than an empty one.
				entry.arguments!!.getString(ARG_URL)!!.takeUnless { it.isBlank() }
			}
			TorrentMagnet(
				model,
				repository,
				navController,
				url,
				navigateToPlayer2 = { newPlaylistItems, newPlaylistItemIndex ->
					playlistItems = newPlaylistItems
					playlistItemIndex = newPlaylistItemIndex
					navController.navigate(DESTINATION_PLAYER2)
				},
			)
		}
		composable(DESTINATION_PLAYLIST) {
			PlaylistDetails(model, repository, navigateToPlayer2, navController)
		}
		composable(DESTINATION_FAVORITES) { Favorites(repository, model, navController) }
		composable(DESTINATION_DOWNLOADS) { Downloads(repository, model, navController) }
		composable(DESTINATION_ABOUT) { About(model, repository, navController) }
		composable(DESTINATION_DETAILS) {
			MovieDetails(
				model,
				repository,
				navController,
				navigateToPlayer2,
				{
					// Relaunches the package named by the callback's argument in a cleared task,
					// then ends this process. Nothing happens when the package has no launch
					// intent.
					context.packageManager
						.getLaunchIntentForPackage(it)
						?.let { launchIntent ->
							context.startActivity(Intent.makeRestartActivityTask(launchIntent.component))
							exitProcess(0)
						}
				},
				launcher,
				{ downloadController = it }
			)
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
			Crew(repository, model, navController, castId)
		}
		composable(
			"$DESTINATION_LEGACY_WEB_VIEW_PLAYER/{$ARG_URL}",
			arguments = listOf(
				navArgument(ARG_URL) {
					type = NavType.StringType
				}
			),
		) { entry ->
			val url = entry.arguments!!.getString(ARG_URL)!!
			Player(url, model, repository)
		}
		composable(DESTINATION_LEGACY_TV_PLAYER) {
			TvPlayer(model, repository, playlistItems, playlistItemIndex)
		}
		composable(DESTINATION_PLAYER2) { Player2(repository, playlistItems, playlistItemIndex) }
		composable(
			"$DESTINATION_UPDATE/{$ARG_URL}",
			arguments = listOf(
				navArgument(ARG_URL) {
					type = NavType.StringType
				}
			),
		) { entry ->
			val url = entry.arguments!!.getString(ARG_URL)!!
			val context = LocalContext.current
			File(url.toUri().path!!).installApk(context)
		}
	}
}

/**
 * Negative ids are top-level sections: they clear the whole back stack and avoid a duplicate on
 * top. Other ids are pushed onto the current stack. An unknown id throws IllegalStateException.
 */
private fun navigateAppDrawerDestination(navHostController: NavHostController, destinationId: Int) {
	val route = when (destinationId) {
		0 -> DESTINATION_HOME
		-1 -> DESTINATION_TV_CHANNELS
		-2 -> DESTINATION_COLLECTIONS
		1 -> DESTINATION_PROFILE
		2 -> DESTINATION_HISTORY
		3 -> DESTINATION_SUBSCRIPTIONS
		4 -> DESTINATION_FAVORITES
		5 -> DESTINATION_DOWNLOADS
		6 -> DESTINATION_PLAYLIST
		10 -> DESTINATION_ABOUT
		else -> error("Destination `$destinationId` is not found")
	}
	navHostController.navigate(route) {
		if (destinationId < 0) {
			popUpTo(0) { inclusive = true }
			launchSingleTop = true
		}
	}
}
