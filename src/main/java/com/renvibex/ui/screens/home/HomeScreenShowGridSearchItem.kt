/*
 * Grid item that shows the current search text, with a clear action that resets the query and
 * reloads the tabs.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.renvibex.ui.components.ViewSearchValue

internal class HomeScreenShowGridSearchItem(
    private val viewModel: HomeViewModel,
) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyGridItemScope) {
        ViewSearchValue(
            viewModel.search.value,
            {
                // The query is emptied first, so refreshAllTabs runs only after the search text is
                // already blank.
                viewModel.search.value = ""
                viewModel.refreshAllTabs()
            },
        )
    }
}
