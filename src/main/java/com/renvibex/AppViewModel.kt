/*
 * Holds app-wide screen state as flows: server variables, the current user, the selected movie, a
 * growing movie list and a splash flag. A connectivity flow starts eagerly when the view model is
 * built and drives the first data load. The init block waits for an online value, then fetches the
 * user and the server variables. needToLoadData is the shared gate: it is cleared before loading
 * and set back to true when the server-variables fetch returns null, so a later change to online
 * tries again.
 */
package com.renvibex

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.dto.MovieDto
import com.renvibex.dto.ServerVariables
import com.renvibex.dto.UserDto
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class AppViewModel(
    context: Context,
    private val mainRepository: MainRepository,
) : ViewModel() {

    private val _serverVariables = MutableStateFlow<ServerVariables?>(null)
    val serverVariables = _serverVariables.asStateFlow()

    private val _userDto = MutableStateFlow<UserDto?>(null)
    val userDto = _userDto.asStateFlow()

    private val _selectedMovieDto = MutableStateFlow<MovieDto?>(null)
    val selectedMovie = _selectedMovieDto.asStateFlow()

    private val _listMovieInfo = MutableStateFlow<List<MovieDto>>(emptyList())

    val listMovieInfo = _listMovieInfo.asStateFlow()

    val showSplashScreen = mutableStateOf(true)

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Emits connectivity as a boolean. onAvailable pushes true, while onLost re-checks the active
     * network because another network may still be up. distinctUntilChanged drops repeats, and
     * stateIn seeds the flow with isOnlineNow() so collectors get an answer before any callback
     * fires.
     */
    val isOnline = callbackFlow {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Network is available, emit true
                trySend(true)
            }

            override fun onLost(network: Network) {
                // Network is lost, check if there's any network otherwise emit false
                trySend(isOnlineNow())
            }
        }

        // Register the network callback for capability change
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)

        // The callback stays registered only while the flow is collected, which with Eagerly means
        // for the life of viewModelScope.
        awaitClose {
            // Unregister callbacks if the flow is cancelled
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }.distinctUntilChanged().stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = isOnlineNow()
    )

    internal var needToLoadData = true

    private val serverVariablesLock = Mutex()

    init {
        viewModelScope.launch {
            isOnline.collect {
                // Skips offline values and every value once loading has begun. For example, true,
                // false, true loads only on the first true, unless the server-variables fetch came
                // back null.
                if (!needToLoadData || !it) {
                    return@collect
                }
                needToLoadData = false

                refreshUser()
                // Runs in its own coroutine so the collector is not held while
                // refreshServerVariables waits on the lock and the network.
                viewModelScope.launch(Dispatchers.IO) {
                    refreshServerVariables()
                }
            }
        }
    }

    suspend fun refreshServerVariables(): Boolean {
        // The mutex keeps calls from overlapping. A null result keeps the previous value but
        // re-arms needToLoadData, and the return value reports whether any server variables are
        // held, old or new.
        serverVariablesLock.withLock {
            val vars =
                withContext(Dispatchers.IO) {
                    mainRepository.getPlayerInfo().first()
                }
            if (vars != null) {
                _serverVariables.value = vars
            }
            needToLoadData = vars == null
            return _serverVariables.value != null
        }
    }

    private fun isOnlineNow(): Boolean {
        // Above M, the active network's capabilities are checked, and a missing network or
        // capability counts as offline. Older versions use the NetworkInfo connected flag.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            // Fallback to deprecated method for lower versions
            val activeNetwork = connectivityManager.activeNetworkInfo
            activeNetwork?.isConnected ?: false
        }
    }

    fun refreshUser() {
        viewModelScope.launch(Dispatchers.IO) {
            val user = mainRepository.getUser()
            // The user is published on the main dispatcher after the IO fetch finishes.
            withContext(Dispatchers.Main) { _userDto.value = user }
        }
    }

    fun removeUser() {
        _userDto.value = null
    }

    fun addMovieInfo(value: MovieDto) {
        // Builds a new list so the StateFlow sees a different value and emits. Mutating the held
        // list in place would compare equal and notify no one.
        val list = mutableListOf<MovieDto>()
        list.addAll(listMovieInfo.value)
        list.add(value)
        _listMovieInfo.value = list
    }

    fun setSelectedMovie(value: MovieDto?) {
        _selectedMovieDto.value = value
    }

    fun openMovieById(movieId: String) {
        _selectedMovieDto.value = MovieDto(movieId)
    }

    override fun onCleared() {
        super.onCleared()
    }
}
