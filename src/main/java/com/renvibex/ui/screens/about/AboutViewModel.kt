/*
 * Holds the result of an update check as Compose state, filled by collecting the repository's
 * checkUpdate flow on the main dispatcher so the UI recomposes on each emitted result.
 */
package com.renvibex.ui.screens.about

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.dto.UpdateCheckResult
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AboutViewModel(private val mainRepository: MainRepository) : ViewModel() {
    /**
     * Stays null until the flow's first emission.
     */
    val updateCheckResult: MutableState<UpdateCheckResult?> = mutableStateOf(null)

    fun checkUpdate() {
        viewModelScope.launch(Dispatchers.Main) {
            mainRepository.checkUpdate().collect { result ->
                updateCheckResult.value = result
            }
        }
    }
}
