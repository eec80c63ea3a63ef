/*
 * Lists, starts and cancels movie downloads kept in the app's private "movies" folder, mapping
 * each file to a DownloadedMovie record. A record's file name is its id, Base64-encoded voice,
 * optional season and episode, "mp4" and an optional "part", joined by dots. downloads() parses
 * that same layout back from a watched directory listing, and startDownload() builds it before
 * handing the job to DownloadWorker.
 */
package com.renvibex

import android.content.Context
import android.util.Base64
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object MovieDownloadManager {

    fun downloads(context: Context): Flow<List<DownloadedMovie>> {
        val moviesFolder = getMoviesDirectory(context)
        return moviesFolder.watchDirectoryContent().map { files ->
            files.mapNotNull { file ->
                val params = file.name.split('.')

                // Dropping "part" and "mp4" leaves the fields in the order rawFileName writes
                // them; for example "7.<voice>.1.2.mp4.part" gives id 7, season 1, episode 2 and
                // isPart true.
                val isPart = "part" in params
                val data = params.filterNot { it == "part" || it == "mp4" }

                val id = data.getOrNull(0) ?: return@mapNotNull null
                // Files without a voice field are skipped; a field that is not valid Base64 makes
                // decode throw instead.
                val voice = data.getOrNull(1)?.decodeVoice() ?: return@mapNotNull null

                DownloadedMovie(
                    id = id,
                    voice = voice,
                    season = data.getOrNull(2),
                    episode = data.getOrNull(3),
                    isPart = isPart,
                )
            }
        }
    }

    fun startDownload(movieId: String, movieName: String, voice: String?, season: String?, episode: String?, url: String, context: Context) {
        Toast.makeText(context, "Загрузка началась…", Toast.LENGTH_SHORT).show()

        val name = if (season != null || episode != null) "$movieName + [S$season E$episode]" else movieName
        // A null voice becomes the text "null" before encoding, and fileName carries the "movies/"
        // prefix.
        val filename = DownloadedMovie(movieId, voice.toString(), season, episode).fileName
        DownloadWorker.startDownloading(context, name, url, filename)
    }

    fun cancelDownload(filename: String, context: Context) {
        DownloadWorker.cancelDownloading(context, filename)
    }

    /** Path to app local storage */
    fun getMoviesDirectory(context: Context): File {
        val file = File(context.filesDir, "movies")
        if (!file.exists()) file.mkdir()

        return file
    }

    private const val DELIMITER = '.'
    /**
     * Same folder name that getMoviesDirectory creates under filesDir.
     */
    private const val DIRECTORY = "movies"

    data class DownloadedMovie(
        val id: String,
        val voice: String,
        val season: String?,
        val episode: String?,
        val isPart: Boolean = false,
    ) {
        /** Returns filename with directory */
        val fileName: String get() = "$DIRECTORY/${rawFileName}"

        fun getFile(context: Context): File {
            return File(getMoviesDirectory(context), rawFileName)
        }

        /** Returns filename without directory */
        private val rawFileName: String get() = buildString {
            append(id).append(DELIMITER)
            append(voice.encodeVoice()).append(DELIMITER)

            // Season and episode are written only as a pair; if just one is set, neither appears.
            if (season != null && episode != null) {
                append(season).append(DELIMITER)
                append(episode).append(DELIMITER)
            }

            append("mp4")

            if (isPart) {
                append(DELIMITER).append("part")
            }
        }
    }

    // Base64

    private fun String.encodeVoice(): String {
        // URL_SAFE and NO_WRAP keep '/' and line breaks out of the name, and Base64 never emits
        // '.', so splitting on DELIMITER stays unambiguous.
        return Base64.encodeToString(toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
    }

    private fun String.decodeVoice(): String {
        return String(Base64.decode(this, Base64.URL_SAFE))
    }
}
