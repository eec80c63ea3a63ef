/*
 * Loads a torrent's file list and piece status for a magnet link, and lets the user pick files or
 * delete the torrent. The torrent hash is taken from the link once; when it is null, every public
 * method returns without doing anything. Repository flows are collected on the IO dispatcher, and
 * their results are written to Compose state on Main. Loading starts at construction through init.
 */
package com.renvibex.ui.screens.torrentfileselect

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.AppViewModel
import com.renvibex.Utils
import com.renvibex.dto.TorrentMetadata
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TorrentMagnetViewModel(
    private val appViewModel: AppViewModel,
    private val mainRepository: MainRepository,
    private val link: String
) : ViewModel() {

    private val hash: String? = Utils.hashFromMagnetLink(link)

    var loading by mutableStateOf(true)

    var metadata by mutableStateOf<TorrentMetadata?>(null)

    var selectedFiles = mutableStateListOf<Int>()

    /**
     * Four status counters paired with one flag per piece; starts as zeros and an empty piece
     * array.
     */
    var torrentStatus by mutableStateOf(intArrayOf(0, 0, 0, 0) to booleanArrayOf())

    init {
        requestMagnet()
    }

    fun requestMagnet() {
        if (hash == null) {
            return
        }
        // Without a selected movie the request is skipped and loading stays true.
        val movie = appViewModel.selectedMovie.value ?: return
        loading = true
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.requestFilesForMagnet(link, movie.id).collect { torrentMetadata ->
                withContext(Dispatchers.Main) {
                    // A null emission keeps the previous metadata and selection but still ends
                    // loading.
                    if (torrentMetadata != null) {
                        metadata = torrentMetadata
                        selectedFiles.clear()
                        selectedFiles.addAll(torrentMetadata.selectedFiles)
                    }
                    loading = false
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.torrentsStatuses.collect { (torrentHash, status, pieces) ->
                if (torrentHash == hash) {
                    withContext(Dispatchers.Main) {
                        torrentStatus = status to (pieces ?: booleanArrayOf())
                    }
                }
            }
        }
    }

    fun toggleFileToDownload(index: Int, value: Boolean) {
        if (hash == null) {
            return
        }
        if (value) {
            selectedFiles.add(index)
        } else {
            selectedFiles.remove(index)
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The whole current selection is sent after each change, not just the toggled index.
            mainRepository.setTorrentFilesToDownload(hash, selectedFiles)
        }
    }

    fun delete(onDelete: (() -> Unit)? = null) {
        if (hash == null) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.deleteTorrent(hash)
            onDelete?.let {
                // The callback runs on Main only after deleteTorrent has returned.
                launch(Dispatchers.Main) {
                    it()
                }
            }
        }
    }
}
