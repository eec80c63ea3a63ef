/*
 * Collects player URLs for one movie from the repository, starting in init on the IO dispatcher,
 * and exposes them plus a loading flag as Compose state.
 */
package com.renvibex.ui.screens.info

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.data.MoviePlayerUrls
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InfoViewModel(
    mainRepository: MainRepository,
    private val movieId: String
) : ViewModel() {

    val moviePlayerUrls: MutableState<MoviePlayerUrls?> = mutableStateOf(null)
    /**
     * Starts true and stays true until the flow's first emission, even if the flow completes
     * empty.
     */
    val loading: MutableState<Boolean> = mutableStateOf(true)

    init {
        // Each emitted set of player URLs replaces the current one and ends loading
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.getPlayerUrl(movieId).collect {
                moviePlayerUrls.value = it
                loading.value = false
            }
        }
    }
}
