/*
 * Loads one cast record from the repository when the view model is created and exposes it as
 * Compose state; the flow is collected on IO and cancelled with the view model.
 */
package com.renvibex.ui.cast

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.dto.CastFullDto
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CastViewModel (
    mainRepository: MainRepository,
    castId: Int,
) : ViewModel() {
    var cast by mutableStateOf<CastFullDto?>(null)

    init {
        // Load cast
        viewModelScope.launch(Dispatchers.IO) {
            val castFlow = mainRepository.getCast(id = castId)
            castFlow.collect {
                withContext(Dispatchers.Main) {
                    // Null emissions are ignored, so cast keeps its last loaded value.
                    if (it != null) {
                        this@CastViewModel.cast = it
                    }
                }
            }
        }
    }
}
