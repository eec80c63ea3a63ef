/*
 * Holds the repository's playlist in two forms: items maps each id to its entry, and idsInOrder
 * holds the display order. Every repository emission rebuilds both on the main thread, keeping the
 * order saved in preferences and appending new entries. Moves change idsInOrder only in memory
 * until saveIdPositions stores them. remove and clearAll only change the repository, and its next
 * emission updates the lists.
 */
package com.renvibex.ui.screens.playlist

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.Preferences
import com.renvibex.dto.PlaylistItem
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlaylistViewModel(context: Context, private val mainRepository: MainRepository): ViewModel() {
    private val preferences = Preferences(context)
    val userKey = mutableStateOf(preferences.userKey)

    val idsInOrder = mutableStateListOf<Int>()
    val items = HashMap<Int, PlaylistItem.WithData>()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.flowPlaylistWithData().collect { newItems ->
                //state is mutated on the main thread
                withContext(Dispatchers.Main) {
                    this@PlaylistViewModel.items.apply {
                        clear()
                        // Entries without an id are left out, and a later entry with the same id
                        // replaces the earlier one.
                        putAll(
                            newItems.mapNotNull { item ->
                                item.item.id?.let { it to item }
                            }
                        )
                    }
                    //saved ids that still exist keep their order, new items are appended
                    val listInSaveOrder = newItems.toMutableList()
                    // Saved ids whose entries are gone are skipped. For example, saved ids [3, 1,
                    // 9] with entries 1, 3 and 5 give processedIds [3, 1], newItemIds [5] and the
                    // order [3, 1, 5].
                    val idsInSavedOrder = ArrayList(preferences.playlistIdsInOrder)
                    val processedIds = mutableListOf<Int>()

                    idsInSavedOrder.forEach { savedId ->
                        items[savedId].let {item ->
                            if (item != null) {
                                listInSaveOrder.remove(item)
                            }
                            if (item != null) {
                                processedIds.add(savedId)
                            }
                        }
                    }

                    // The entries left over keep the repository's order.
                    val newItemIds = listInSaveOrder.mapNotNull {
                        it.item.id
                    }.toMutableList()

                    this@PlaylistViewModel.idsInOrder.apply {
                        clear()
                        addAll(
                            processedIds + newItemIds
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns false and changes nothing when the target index falls outside the list. With [4, 7,
     * 2], moving 7 by 1 gives [4, 2, 7], while moving 2 by 1 fails.
     */
    fun changeIdPosition(id: Int, offset: Int): Boolean {
        val currentIndex = idsInOrder.indexOf(id)
        val newIndex = currentIndex + offset

        return if (newIndex < 0) {
            false
        } else if (newIndex > idsInOrder.lastIndex) {
            false
        } else {
            idsInOrder.add(newIndex, idsInOrder.removeAt(currentIndex))
            true
        }
    }

    fun saveIdPositions() {
        // Moves that are not saved are lost at the next emission, which rebuilds the order from
        // this saved list.
        preferences.playlistIdsInOrder = idsInOrder
    }

    fun remove(id: Int?) {
        if (id == null) return
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.removeFromPlaylist(id)
        }
    }

    fun clearAll() {
        viewModelScope.launch(Dispatchers.IO) {
            mainRepository.clearPlaylist()
        }
    }
}
