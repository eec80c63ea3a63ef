/*
 * Mirrors the repository's notification list into a read-only StateFlow for the UI, collecting for
 * as long as the view model lives.
 */
package com.renvibex.ui.screens.subscriptions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.dto.NotificationDto
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SubscriptionsViewModel(
    mainRepository: MainRepository
) : ViewModel() {

    /**
     * Starts empty, so observers see an empty list until the repository emits.
     */
    private val _listNotification = MutableStateFlow<List<NotificationDto>>(emptyList())
    val listNotification = _listNotification.asStateFlow()

    init {
        // Collection runs in viewModelScope and is cancelled when the view model is cleared.
        mainRepository.flowListNotification()
            .onEach {
                _listNotification.value = it
            }
            .launchIn(viewModelScope)
    }
}
