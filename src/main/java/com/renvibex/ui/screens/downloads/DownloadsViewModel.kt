/*
 * Builds one Compose-observable list of downloaded movies from two sources: a flow of direct
 * downloads and a single read of torrents. Each source is loaded on the IO dispatcher, then
 * switches to Main to store its part and call updateMovies, so the two private lists and the
 * shared list are written only on the main thread.
 */
package com.renvibex.ui.screens.downloads

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.MovieDownloadManager
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadsViewModel(applicationContext: Context, mainRepository: MainRepository) : ViewModel() {
    private var torrentDownloadedMovies = emptyList<MovieDto>()
    private var directDownloadedMovies = emptyList<MovieDto>()

    val movies: SnapshotStateList<MovieDto> = mutableStateListOf<MovieDto>()

    // Merges both sources into the shown list, dropping duplicates
    private fun updateMovies() {
        // Duplicates are judged by MovieDto equality, and the shown order follows the set's
        // iteration, not either source's order.
        val set = HashSet<MovieDto>()
        set.addAll(torrentDownloadedMovies)
        set.addAll(directDownloadedMovies)
        movies.clear()
        movies.addAll(set)
    }

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // Every emission replaces the whole direct list, so removed downloads drop out on the
            // next update.
            MovieDownloadManager.downloads(applicationContext).collect { list ->
                val movies = list.map { it.id }.distinct().run {
                    mainRepository.getMoviesById(this)
                }
                withContext(Dispatchers.Main) {
                    directDownloadedMovies = movies
                    updateMovies()
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Read once when the view model is created; torrents with nothing on disk are left
            // out.
            val movies = mainRepository.getDownloadedTorrents().filter { it.item.hasAnythingOnDisk }.map { it.movie }
            withContext(Dispatchers.Main) {
                torrentDownloadedMovies = movies
                updateMovies()
            }
        }
    }
}
