/*
 * Lets TopRow be placed as a lazy grid item by wrapping it in the item content lambda shape. It
 * passes on the same view models, drawer state, dialog id state, focus requesters and preferences
 * it was built with, in constructor order.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import com.renvibex.AppViewModel
import com.renvibex.Preferences

// Элемент сетки с верхней строкой
internal class HomeScreenShowGridTopRowItem(
    private val appViewModel: AppViewModel,
    private val viewModel: HomeViewModel,
    private val drawerState: DrawerState,
    private val showDialogId: MutableIntState,
    private val dialogActivatorsFocusRequesters: List<FocusRequester>,
    private val preferences: Preferences,
) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyGridItemScope) {
        // showDialogId is passed as the state object itself, so any write TopRow makes is seen by
        // every other holder of that same object.
        TopRow(
            appViewModel,
            viewModel,
            drawerState,
            showDialogId,
            dialogActivatorsFocusRequesters,
            preferences,
        )
    }
}
