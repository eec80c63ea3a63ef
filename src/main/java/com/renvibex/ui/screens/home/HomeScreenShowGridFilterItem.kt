/*
 * Grid item that shows the active filter values, one per line, with a clear action that calls
 * viewModel.clearFilter.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HomeScreenShowGridFilterItem(
    private val viewModel: HomeViewModel,
    private val filterText: State<ArrayList<String>>,
) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyGridItemScope) {
        // Joining ["Drama", "2020"] gives "Drama\n2020"; an empty list gives an empty string.
        ViewFilterValue(
            filterText.value.joinToString(separator = "\n"),
        ) {
            viewModel.clearFilter()
        }
    }
}
