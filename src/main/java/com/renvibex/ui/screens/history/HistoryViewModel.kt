/*
 * Keeps a Compose snapshot list of watched movies in step with the repository's watched flow and
 * can clear that history.
 */
package com.renvibex.ui.screens.history

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HistoryViewModel(private val mainRepository: MainRepository) : ViewModel() {

    private val _movieDtos = mutableStateListOf<MovieDto>()
    val movieDtos: SnapshotStateList<MovieDto>
        get() = _movieDtos


    init {
        viewModelScope.launch {
            mainRepository.getWatched().collect{
                // Clear then addAll replaces the whole list on each emission, so an empty emission
                // empties the screen.
                movieDtos.clear()
                movieDtos.addAll(it)
            }
        }
    }


    fun clearAll() {
        // Deletion runs on IO and never edits movieDtos directly; the list changes only through
        // the collector above.
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.clearWatched()
        }
    }

}
