/*
 * Shows a scrollable dialog where the user picks which TV channel categories stay visible. Edits
 * go to a local copy of the hidden category set and reach the view model only when Apply is
 * pressed. The multi-select shows the inverse of the hidden set, and its callback rebuilds the
 * hidden ids by list position. A text-and-switch row bound to a caller-owned MutableState is also
 * defined.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.renvibex.ui.components.AppButtonPrimary
import com.renvibex.ui.components.AppMultiSelect

@Composable
fun FilterDialog(modifier: Modifier, viewModel: TvChannelsViewModel, focusRequester: FocusRequester, closeDialog: () -> Unit) {
    val scrollState = rememberScrollState()
    val density = LocalDensity.current
    val wideWidth = remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .onGloballyPositioned { coordinates ->
                // Layout counts as wide from 720dp on
                val widthDp = with(density) { coordinates.size.width.toDp() }
                // Written on every placement, so resizing across 720dp flips the flag that is
                // handed to AppMultiSelect.
                wideWidth.value = widthDp >= 720.dp
            }
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Seeded once from the view model; edits stay in this draft until Apply commits them.
        val tempHiddenCategories = remember { mutableStateOf(viewModel.hiddenCategories) }

        val options = viewModel.allCategories.map { it.name }.toTypedArray()
        // A category is checked when its id is not hidden, e.g. ids 1, 2, 3 with hidden {2} give
        // [true, false, true].
        val selected = viewModel.allCategories.map { tempHiddenCategories.value.contains(it.id).not() }.toBooleanArray()

        AppMultiSelect(
            "Отображаемые категории",
            options,
            selected,
            wideWidth.value,
            { checked ->
                tempHiddenCategories.value = checked.toList()
                    .mapIndexedNotNull { index, b ->
                        if (b) {
                            // Checked means shown, so only unchecked positions add their id;
                            // unchecking the first entry above yields hidden {1, 2}. This relies
                            // on checked following the order of allCategories.
                            null
                        } else {
                            viewModel.allCategories[index].id
                        }
                    }.toSet()
            },
            Modifier.focusRequester(focusRequester),
            true,
        )

        // Commits the draft, resets the selected tab to index 0, closes the dialog and then
        // refreshes the tab.
        AppButtonPrimary("Применить", modifier = Modifier.padding(top = 24.dp), onClick = {
            viewModel.updateHiddenCategories(tempHiddenCategories.value)
            viewModel.selectedTabIndex.intValue = 0
            closeDialog.invoke()
            viewModel.refreshTab()
        })
    }
}

@Composable
private fun LabeledSwitch(text: String, state: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = text,
            modifier = Modifier.width(256.dp),
            color = Color.White,
        )
        // Each toggle is written straight back into the caller's state.
        Switch(
            checked = state.value,
            onCheckedChange = {
                state.value = it
            },
        )
    }
}
