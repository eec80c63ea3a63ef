/*
 * Collects lists of (hash, name) pairs and mirrors each one into the view model's downloaded
 * torrents list on the main thread.
 */
package com.renvibex.ui.screens.details

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class DownloadedTorrentsCollector(
    private val viewModel: DetailsViewModel,
) : FlowCollector<List<Pair<String, String>>> {
    override suspend fun emit(value: List<Pair<String, String>>) {
        withContext(Dispatchers.Main) {
            // Clearing before adding leaves only the latest emission in the list, so entries do
            // not pile up across emissions.
            viewModel.downloadedTorrentsHashAndName.clear()
            viewModel.downloadedTorrentsHashAndName += value
        }
    }
}
