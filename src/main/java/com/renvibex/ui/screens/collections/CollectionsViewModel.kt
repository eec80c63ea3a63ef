/*
 * Fetches the collections once, when the ViewModel is created, and exposes them as Compose state
 * that the UI observes. collections stays null until the repository call returns.
 */
package com.renvibex.ui.screens.collections

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.dto.CollectionsRoot
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollectionsViewModel(private val mainRepository: MainRepository) : ViewModel() {

    var collections: CollectionsRoot? by mutableStateOf(null)
        private set

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val collections = mainRepository.getCollections()
            // The fetch runs on IO, and the result is written back on Main so that the UI sees the
            // change to the state.
            withContext(Dispatchers.Main) {
                this@CollectionsViewModel.collections = collections
            }
        }
    }
}
