/*
 * Holds the state behind a TV channel screen. At startup it loads the categories once, selects tab
 * 0 and calls refreshTab, which fetches channels for the selected tab or for search mode. The tab
 * index is -1 before the categories arrive, then a category index or
 * SELECTED_TAB_INDEX_SEARCH_MAGIC. Pinned channel ids and hidden category ids are written back to
 * preferences on every change.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvibex.Preferences
import com.renvibex.dto.TvChannel
import com.renvibex.dto.TvChannelCategory
import com.renvibex.repository.MainRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TvChannelsViewModel(
    private val mainRepository: MainRepository,
    private val preferences: Preferences
) : ViewModel() {

    companion object {
        // Category id requested while the search tab is selected
        const val SEARCH_MAGIC_CATEGORY_ID = 999
        /**
         * Search-mode sentinel for selectedTabIndex; real tab indices are never negative, so it
         * cannot match one.
         */
        const val SELECTED_TAB_INDEX_SEARCH_MAGIC = Int.MIN_VALUE
    }

    /**
     * Stays at -1 if the category load returns null, so refreshTab falls through to its else
     * branch and loads nothing.
     */
    var selectedTabIndex = mutableIntStateOf(-1)
    val allCategories = mutableStateListOf<TvChannelCategory>()

    val currentTvChannelsList = mutableStateListOf<TvChannel>()
    val pinnedChannels = mutableStateSetOf<Int>().apply { addAll(preferences.pinnedTvChannelIds) }

    val search = mutableStateOf("")

    var hiddenCategories by mutableStateOf(preferences.hiddenTvCategories)

    /**
     * Tab indices refer to this filtered list. For example, with ids [1,2,3] and 2 hidden, tab 1
     * maps to id 3.
     */
    val categories by derivedStateOf {
        allCategories.filter {
            !hiddenCategories.contains(it.id)
        }
    }

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val newCategories = mainRepository.getTvChannelCategories()
            // Lists are changed on Main. A null result leaves them empty and the tab index
            // unchanged.
            withContext(Dispatchers.Main) {
                allCategories.clear()
                newCategories?.let {
                    allCategories.addAll(it)
                    selectedTabIndex.intValue = 0
                    refreshTab()
                }
            }
        }
    }

    /**
     * Reloads only when the query moves into or out of search mode. Typing more characters while
     * already searching starts no new load.
     */
    fun updateSearch(query: String) {
        search.value = query
        if (query.isEmpty()) {
            if (selectedTabIndex.intValue == SELECTED_TAB_INDEX_SEARCH_MAGIC) {
                selectedTabIndex.intValue = 0
                refreshTab()
            }
        } else {
            if (selectedTabIndex.intValue != SELECTED_TAB_INDEX_SEARCH_MAGIC) {
                selectedTabIndex.intValue = SELECTED_TAB_INDEX_SEARCH_MAGIC
                refreshTab()
            }
        }
    }

    // The running load; a newer tab's load cancels it, so a late answer can't replace its channels.
    private var loadJob: Job? = null

    fun refreshTab() {
        loadJob?.cancel()
        // Cleared at once so the old tab's channels never show while the new ones load, even when
        // no load follows.
        currentTvChannelsList.clear()
        if (allCategories.isEmpty()) {
            return
        }

        val categoryId = when {
            selectedTabIndex.intValue == SELECTED_TAB_INDEX_SEARCH_MAGIC -> SEARCH_MAGIC_CATEGORY_ID
            // An index past the end, for example after hiding shrinks the list, returns with the
            // list left empty.
            selectedTabIndex.intValue >= 0 && selectedTabIndex.intValue < categories.size -> categories[selectedTabIndex.intValue].id
            else -> return
        }

        loadJob = viewModelScope.launch(Dispatchers.IO) {
            val tvChannels = mainRepository.getTvChannels(categoryId)
            withContext(Dispatchers.Main) {
                currentTvChannelsList.clear()
                tvChannels?.let {
                    currentTvChannelsList.addAll(it)
                }
            }
        }
    }

    fun toggleChannelPin(id: Int, state: Boolean) {
        if (state) {
            pinnedChannels.add(id)
        } else {
            pinnedChannels.remove(id)
        }

        // Saves a copy of the whole set on every call, even when the add or remove changed
        // nothing.
        preferences.pinnedTvChannelIds = pinnedChannels.toSet()
    }

    /**
     * The tab is not reloaded here, so the current index may now point at a different category or
     * past the end.
     */
    fun updateHiddenCategories(categories: Set<Int>) {
        hiddenCategories = categories
        preferences.hiddenTvCategories = categories
    }
}
