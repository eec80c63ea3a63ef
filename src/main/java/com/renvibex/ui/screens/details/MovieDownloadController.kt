/*
 * Starts a download for one movie episode and, on Android 13 and later, first makes sure
 * notifications are allowed. askNotificationsAndDownloadMovie either calls downloadMovie at once
 * or launches a permission request through a launcher built by rememberLauncher. That launcher's
 * callback runs its download action no matter what the user answers. The caller must create the
 * launcher during composition and pass it in together with the same ServerVariables. downloadMovie
 * builds the link and hands it, with the stored episode data, to MovieDownloadManager.
 */
package com.renvibex.ui.screens.details

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import com.renvibex.MovieDownloadManager
import com.renvibex.dto.MovieInfo
import com.renvibex.dto.ServerVariables

class MovieDownloadController(
    private val movieId: String,
    private val movieName: String,
    private val movieInfo: MovieInfo,
) {

    /**
     * Starts the download right away if notifications are allowed; otherwise shows a hint and asks for the
     * POST_NOTIFICATIONS permission through [launcher].
     *
     * @see downloadMovie the function that starts a new download.
     */
    fun askNotificationsAndDownloadMovie(
        context: Context,
        serverVariables: ServerVariables,
        launcher: ManagedActivityResultLauncher<String, Boolean>
    ) {
        // Notification permission is requested at runtime only on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                downloadMovie(context, serverVariables)
            } else {
                Toast.makeText(context, "Для отслеживания прогресса, разрешите уведомления", Toast.LENGTH_SHORT).show()
                // No download starts on this path; it starts only when the launcher's result
                // callback fires after the permission prompt closes.
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            downloadMovie(context, serverVariables)
        }
    }

    /**
     * This function will start a new download process.
     */
    fun downloadMovie(context: Context, serverVariables: ServerVariables) {
        // The link depends only on the movie's base URL and the chosen voice; season and episode
        // are passed separately below.
        val newUrl = serverVariables.createDownloadLink(movieInfo.baseUrl, movieInfo.voice)
        MovieDownloadManager.startDownload(movieId, movieName, movieInfo.voice, movieInfo.season, movieInfo.episode, newUrl, context)
    }

    companion object {
        @Composable
        fun rememberLauncher(downloadMovie: () -> Unit): ManagedActivityResultLauncher<String, Boolean> {
            val contract = ActivityResultContracts.RequestPermission()
            // The callback is keyed on the downloadMovie lambda, so a new lambda replaces it. The
            // granted flag is ignored, so the download runs whether permission was granted or
            // denied.
            val callback = remember(downloadMovie) {
                { _: Boolean -> downloadMovie() }
            }
            // This is composable, so it must be called on every composition rather than inside a
            // click handler.
            return rememberLauncherForActivityResult(contract = contract, onResult = callback)
        }
    }

}
