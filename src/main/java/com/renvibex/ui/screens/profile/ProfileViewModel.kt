/*
 * Backs a profile screen. It exposes loading, message and device-error state as flows, loads the
 * request list once when created, and runs repository calls to get registration info, send a
 * request, and link or unlink a device. Each action sets the loading flag before it starts a
 * coroutine and clears it when the repository answers. Device results are applied on the main
 * dispatcher: success updates the shared AppViewModel, and failure stores the server's status
 * message for the UI to show.
 */
package com.renvibex.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.RegistrationInfo
import com.renvibex.dto.RequestDto
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileViewModel(
    applicationContext: Context,
    private val mainRepository: MainRepository,
    private val appViewModel: AppViewModel
) : ViewModel() {
    /**
     * Used only on logout, to clear the stored user key.
     */
    private val preferences = Preferences(applicationContext)
    private val _stateLoading = MutableStateFlow(false)
    val stateLoading = _stateLoading.asStateFlow()
    private val _stateAddDevice = MutableStateFlow<String?>(null)
    val stateAddDevice = _stateAddDevice.asStateFlow()
    private val _stateRemoveDevice = MutableStateFlow<String?>(null)
    val stateRemoveDevice = _stateRemoveDevice.asStateFlow()
    private val _stateMessage = MutableStateFlow<String?>(null)
    val stateMessage = _stateMessage.asStateFlow()
    private val _listRequests = MutableStateFlow<List<RequestDto>>(emptyList())
    val listRequests = _listRequests.asStateFlow()
    /**
     * Compose state rather than a flow; it is written only on the main dispatcher, just before the
     * caller's callback runs.
     */
    val registrationInfo = mutableStateOf<RegistrationInfo?>(null)

    init {
        viewModelScope.launch {
            // Runs once per ViewModel; addRequest does not reload this list, so its success
            // message asks the user to refresh.
            _listRequests.value = mainRepository.getRequests()
        }
    }

    fun setStateMessage(message: String?) {
        _stateMessage.value = message
    }

    fun getRegistrationInfo(callback: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = mainRepository.getRegistrationInfo()
            withContext(Dispatchers.Main) {
                registrationInfo.value = response
                callback()
            }
        }
    }

    fun addRequest(text: String) {
        _stateLoading.value = true
        viewModelScope.launch {
            val response = mainRepository.addRequest(text)
            // A null response and a null or false success flag all land here; a null or empty
            // status message falls back to the fixed error text.
            if (response?.success != true) {
                setStateMessage(response?.statusMessage.orEmpty().ifEmpty { "Произошла ошибка..." })
            } else {
                setStateMessage("Запрос отправлен, обновите экран")
            }
            _stateLoading.value = false
        }
    }

    fun addDevice(userKey: String, onSuccess: () -> Unit) {
        _stateLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            val response = mainRepository.login(userKey)
            // A missing response counts as failure.
            val isSuccess = response?.success ?: false
            withContext(Dispatchers.Main) {
                // The flag is cleared here, and on success downloadDataFromServer sets it again at
                // once for the sync.
                _stateLoading.value = false
                if (isSuccess) {
                    appViewModel.refreshUser()
                    downloadDataFromServer()
                    onSuccess()
                } else {
                    setStateAddDevice(response?.statusMessage)
                }
            }
        }
    }

    /**
     * Keeps the loading flag true until the notification sync returns.
     */
    private fun downloadDataFromServer() {
        _stateLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.syncNotifications()
            withContext(Dispatchers.Main) {
                _stateLoading.value = false
            }
        }
    }

    fun removeDevice() {
        _stateLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            val response = mainRepository.logout()
            val isSuccess = response?.success ?: false
            withContext(Dispatchers.Main) {
                _stateLoading.value = false
                if (isSuccess) {
                    // On success the cached requests and the stored key are cleared before the
                    // shared user state is dropped.
                    _listRequests.value = emptyList()
                    preferences.userKey = null
                    appViewModel.removeUser()
                } else {
                    setStateRemoveDevice(response?.statusMessage)
                }
            }
        }
    }

    /**
     * The UI can pass null to clear an error once it has been shown.
     */
    fun setStateAddDevice(value: String?) {
        _stateAddDevice.value = value
    }

    fun setStateRemoveDevice(value: String?) {
        _stateRemoveDevice.value = value
    }
}
