/*
 * Shows the current search text as a grid item. Its clear action sets the search to an empty
 * string, and it uses the first dialog-activator focus requester, so that list must not be empty.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.renvibex.ui.components.ViewSearchValue

class ChannelSearchItem(
    private val viewModel: TvChannelsViewModel,
    private val dialogActivatorsFocusRequesters: List<FocusRequester>
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        ViewSearchValue(
            viewModel.search.value,
            { viewModel.updateSearch("") },
            dialogActivatorsFocusRequesters[0]
        )
    }
}
