/*
 * Loads one collection by id as soon as the view model is created and exposes it as Compose state;
 * the fetch runs on the IO dispatcher and the assignment switches back to Main.
 */
package com.renvibex.ui.screens.collection

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.dto.CollectionItems
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollectionViewModel(mainRepository: MainRepository, collectionId: Int) : ViewModel() {
    /**
     * Null until the load finishes.
     */
    var collection: CollectionItems? by mutableStateOf(null)

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mainRepository.getCollection(collectionId)
            withContext(Dispatchers.Main) {
                collection = result
            }
        }
    }
}
