/*
 * Shows a full-screen overlay dialog for the TV channels screen, picked by an integer id held in a
 * shared MutableIntState: search, filter, or nothing when the id is disabled. When a dialog opens
 * it takes focus. Closing it writes DIALOG_DISABLED back to the state and moves focus to one of
 * the activator focus requesters. The dialogs' own callbacks and the back press pick different
 * activators to focus.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput

import com.renvibex.dto.HistoryDto
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.SearchDialog

/**
 * These ids also act as offsets into the activator list, because a back press from id n focuses
 * index n + 1.
 */
const val DIALOG_SEARCH: Int = 0
const val DIALOG_FILTER: Int = 1
const val DIALOG_DISABLED: Int = -1

@Composable
fun ShowDialog(
    viewModel: TvChannelsViewModel,
    idState: MutableIntState,
    dialogActivatorsFocusRequesters: List<FocusRequester>
) {
    val currentId = idState.intValue
    // Returning early drops the whole overlay from composition while no dialog is open.
    if (currentId == DIALOG_DISABLED) return

    AppScaffold(
        containerColor = Color(0xE0000000)
    ) {
        val focusRequester = remember { FocusRequester() }
        val onDismiss =
            {
                if (!viewModel.allCategories.isEmpty()) {
                    dialogActivatorsFocusRequesters[0].requestFocus()
                }
                idState.intValue = DIALOG_DISABLED
            }
        // Swallows taps so they don't reach the content behind the dialog
        val modifier =
            Modifier
                .fillMaxSize()
                .padding(it)
                .pointerInput(Unit) { detectTapGestures(onTap = {}) }

        when (currentId) {
            // Search runs with an empty history, and clearing the history does nothing.
            DIALOG_SEARCH ->
                SearchDialog(
                    modifier = modifier,
                    search = viewModel.search.value,
                    onDone = {
                        viewModel.updateSearch(it)
                        onDismiss()
                    },
                    history = emptyList<HistoryDto>(),
                    onClearHistory = { },
                    focusRequester = focusRequester
                )

            DIALOG_FILTER ->
                FilterDialog(
                    modifier = modifier,
                    viewModel = viewModel,
                    focusRequester = focusRequester,
                    closeDialog = onDismiss
                )
        }
        // Keyed on Unit, this runs once each time the overlay enters composition, so the shown
        // dialog takes focus.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
        BackHandler(onBack = {
            dismissDialogAndFocusNext(dialogActivatorsFocusRequesters, idState)
        })
    }
}

// Returns focus to the activator that follows the dialog's id, then closes the dialog
private fun dismissDialogAndFocusNext(
    dialogActivatorsFocusRequesters: List<FocusRequester>,
    idState: MutableIntState
) {
    // Back from search (id 0) focuses index 1, and back from filter (id 1) focuses index 2, so the
    // list needs at least three entries.
    dialogActivatorsFocusRequesters[idState.intValue + 1].requestFocus()
    idState.intValue = DIALOG_DISABLED
}
