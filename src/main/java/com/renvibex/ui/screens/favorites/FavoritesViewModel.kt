/*
 * Exposes the repository's favorites to the screen as a read-only StateFlow and lets the user wipe
 * them. The init block copies each emission of the repository flow into a private MutableStateFlow
 * for as long as the ViewModel lives. clearAll only starts the deletion; the exposed list changes
 * only through that collector.
 */
package com.renvibex.ui.screens.favorites

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.Preferences
import com.renvibex.dto.FavoriteDto
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class FavoritesViewModel(context: Context, private val mainRepository: MainRepository) : ViewModel() {

    private val preferences = Preferences(context)

    private val _listFavorite = MutableStateFlow<List<FavoriteDto>>(emptyList())
    val listFavorite: StateFlow<List<FavoriteDto>> = _listFavorite.asStateFlow()

    /**
     * Read once from Preferences at construction, so later changes to the stored key show up here
     * only if something writes this state.
     */
    val userKey: MutableState<String?> = mutableStateOf(preferences.userKey)

    init {
        mainRepository.flowListFavorite().onEach {
            _listFavorite.value = it
        }.launchIn(
            viewModelScope
        )
    }

    fun clearAll() {
        // Runs on the IO dispatcher because clearing touches storage, and nothing is returned to
        // the caller.
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.clearFavorites()
        }
    }

}
