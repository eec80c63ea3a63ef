/*
 * Shows a modal overlay chosen by the integer id in the shared idState, and shows nothing while
 * the id is DIALOG_DISABLED. For any other id it draws a translucent scaffold, puts the filter or
 * search dialog inside it and moves focus into that dialog. Closing the dialog, or pressing back,
 * moves focus to one of the activator focus requesters and resets idState to disabled, which takes
 * the overlay out of composition.
 */
package com.renvibex.ui.screens.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput

import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.SearchDialog
import com.renvibex.ui.screens.home.dialogs.FilterDialog

const val DIALOG_FILTER = 1
const val DIALOG_SEARCH = 0
/**
 * Dialog ids are offset by one into the activator focus requester list on back: search (0) maps to
 * index 1 and filter (1) maps to index 2.
 */
const val DIALOG_DISABLED = -1

@Composable
fun ShowDialog(
    viewModel: HomeViewModel,
    idState: MutableIntState,
    dialogActivatorsFocusRequesters: List<FocusRequester>
) {
    when (val dialogId = idState.intValue) {
        DIALOG_DISABLED -> return
        else -> {
            AppScaffold(Color(0xE0000000)) {
                val dialogFocusRequester = remember { FocusRequester() }
                // Remembered per list and state so the same close action survives recompositions;
                // it always focuses the activator at index 0, whichever dialog is open.
                val dismissDialog = remember(dialogActivatorsFocusRequesters, idState) {
                    {
                        dialogActivatorsFocusRequesters[0].requestFocus()
                        idState.intValue = DIALOG_DISABLED
                    }
                }
                // Consumes taps so they don't reach the content behind the dialog
                val modifier = Modifier
                    .fillMaxSize()
                    .padding(it)
                    .pointerInput(Unit) {
                        detectTapGestures {}
                    }
                when (dialogId) {
                    DIALOG_FILTER -> {
                        FilterDialog(
                            modifier = modifier,
                            viewModel = viewModel,
                            focusRequester = dialogFocusRequester,
                            closeDialog = dismissDialog
                        )
                    }
                    DIALOG_SEARCH -> {
                        SearchDialog(
                            modifier = modifier,
                            search = viewModel.search.value,
                            onDone = remember(viewModel, dismissDialog) {
                                { search: String ->
                                    viewModel.search.value = search
                                    viewModel.setCurrentTab(0)
                                    dismissDialog()
                                    viewModel.refreshAllTabs(true)
                                }
                            },
                            history = viewModel.getSearchHistory(5)
                                .collectAsState(initial = emptyList()).value,
                            onClearHistory = viewModel::clearSearchHistory,
                            focusRequester = dialogFocusRequester
                        )
                    }
                    else -> {}
                }
                // Keyed on Unit, so this runs once each time the overlay enters composition, not
                // on every recomposition.
                LaunchedEffect(Unit) {
                    dialogFocusRequester.requestFocus()
                }
                // Returns focus to the element that opened the current dialog
                BackHandler(onBack = remember(dialogActivatorsFocusRequesters, idState) {
                    {
                        // For example, with the filter dialog open (id 1), this focuses
                        // dialogActivatorsFocusRequesters[2].
                        dialogActivatorsFocusRequesters[idState.intValue + 1].requestFocus()
                        idState.intValue = DIALOG_DISABLED
                    }
                })
            }
        }
    }
}
