/*
 * Places the TopRow composable in a grid item. It passes the app and screen view models, the
 * drawer state, the mutable dialog id state and the dialog focus requesters through unchanged, and
 * holds no state beyond these references.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import com.renvibex.AppViewModel

class TopRowItem(
    private val appViewModel: AppViewModel,
    private val viewModel: TvChannelsViewModel,
    private val drawerState: DrawerState,
    private val showDialogId: MutableIntState,
    private val dialogActivatorsFocusRequesters: List<FocusRequester>
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        TopRow(appViewModel, viewModel, drawerState, showDialogId, dialogActivatorsFocusRequesters)
    }
}
