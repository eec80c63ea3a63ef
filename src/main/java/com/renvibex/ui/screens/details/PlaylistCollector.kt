/*
 * Collects playlist lists and publishes each one into the view model's playlist state, switching
 * to the main dispatcher so upstream may emit from any thread.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class PlaylistCollector(private val viewModel: DetailsViewModel) : FlowCollector<List<PlaylistItem>>{
    override suspend fun emit(value: List<PlaylistItem>) {
        withContext(Dispatchers.Main){
            viewModel.playlistItems.value = value
        }
    }
}
