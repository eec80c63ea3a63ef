/*
 * Shows a scrollable filter form whose fields edit local drafts seeded from the HomeViewModel's
 * filter values. The form covers the year range, genres, countries, minimum rating and three
 * boolean hide switches. Nothing reaches the view model until the apply button copies every draft
 * back, closes the dialog and refreshes all tabs. The measured width of the form decides whether
 * the genre and country lists are searchable. LabeledSwitch pairs a fixed-width label with a
 * switch bound to one draft boolean.
 */
package com.renvibex.ui.screens.home.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.renvibex.ui.components.AppButtonPrimary
import com.renvibex.ui.components.AppMultiSelect
import com.renvibex.ui.components.AppTextField
import com.renvibex.ui.screens.home.HomeViewModel

/**
 * The focusRequester is attached only to the minimum-year field, so a focus request through it
 * lands there.
 */
@Composable
fun FilterDialog(
    modifier: Modifier,
    viewModel: HomeViewModel,
    focusRequester: FocusRequester,
    closeDialog: () -> Unit
) {
    val density = LocalDensity.current

    // Starts false, so the first frame shows non-searchable lists until the form has been
    // positioned and measured.
    val wide = remember { mutableStateOf(false) }

    val scrollState = rememberScrollState()

    // Each placement re-measures the form. An 800dp-wide form sets wide to true, and the resulting
    // recomposition makes both multi-selects searchable.
    Column(
        modifier = modifier
            .onGloballyPositioned { coordinates ->
                // Wide layout once the dialog is at least 720dp across
                wide.value = with(density) { coordinates.size.width.toDp() >= 720.dp }
            }
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // These drafts are seeded from the view model only on first composition. Changes made to
        // the view model while the dialog is open do not reach them. Leaving without pressing
        // apply writes none of the edits back.
        val minYear = remember { mutableStateOf(viewModel.minYear.value) }
        val maxYear = remember { mutableStateOf(viewModel.maxYear.value) }
        val checkedGenres = remember { mutableStateOf(viewModel.checkedGenres.value) }
        val checkedCountries = remember { mutableStateOf(viewModel.checkedCountries.value) }
        val minRating = remember { mutableStateOf(viewModel.minRating.value) }
        val hideTelesync = remember { mutableStateOf(viewModel.hideTelesync.value) }
        val hideFunDubbing = remember { mutableStateOf(viewModel.hideFunDubbing.value) }
        val hideNSFW = remember { mutableStateOf(viewModel.hideNSFW.value) }

        // Both year fields share one width. For example, a 16sp text style at font scale 1 gives
        // 16dp × 6 = 96dp per field.
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Room for about six characters of the current text style
            val width = with(LocalDensity.current) {
                (LocalTextStyle.current.fontSize.toDp()) * 6
            }

            // maxLength 4 caps the entry at a four-digit year. The number keyboard type only
            // chooses the keyboard and does not check the content.
            AppTextField(
                modifier = Modifier.width(width).focusRequester(focusRequester),
                value = minYear.value,
                onValueChange = { minYear.value = it },
                label = "Год (от)",
                keyboardType = KeyboardType.Number,
                maxLength = 4
            )

            Spacer(modifier = Modifier.width(24.dp))

            AppTextField(
                modifier = Modifier.width(width),
                value = maxYear.value,
                onValueChange = { maxYear.value = it },
                label = "Год (до)",
                keyboardType = KeyboardType.Number,
                maxLength = 4
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The checked list shown comes from the draft. Each update replaces the whole draft list
        // with the list the component reports.
        AppMultiSelect(
            title = "Выберите жанры",
            listItems = viewModel.genres,
            listItemChecked = checkedGenres.value,
            searchable = wide.value,
            onUpdate = { checkedList ->
            checkedGenres.value = checkedList
        })

        AppMultiSelect(
            title = "Выберите страны",
            listItems = viewModel.countries,
            listItemChecked = checkedCountries.value,
            searchable = wide.value,
            onUpdate = { checkedList ->
            checkedCountries.value = checkedList
        })

        // maxLength 3 leaves room for short values such as "7.5".
        AppTextField(
            value = minRating.value,
            onValueChange = { minRating.value = it },
            label = "Мин. рейтинг",
            keyboardType = KeyboardType.Number,
            maxLength = 3
        )

        // Each switch writes straight into its draft state, so toggling has no effect on the view
        // model until apply.
        LabeledSwitch("Не отображать TS", hideTelesync)

        LabeledSwitch("Показывать только оригиналы", hideFunDubbing)

        LabeledSwitch("Детское устройство", hideNSFW)

        AppButtonPrimary(
            modifier = Modifier.padding(top = 24.dp),
            text = "Применить",
        ) {
            // All eight view model values are assigned before refreshAllTabs runs, so the refresh
            // sees the complete new filter set rather than a partial one.
            viewModel.minYear.value = minYear.value
            viewModel.maxYear.value = maxYear.value
            viewModel.checkedGenres.value = checkedGenres.value
            viewModel.checkedCountries.value = checkedCountries.value
            viewModel.minRating.value = minRating.value
            viewModel.hideTelesync.value = hideTelesync.value
            viewModel.hideFunDubbing.value = hideFunDubbing.value
            viewModel.hideNSFW.value = hideNSFW.value
            closeDialog()
            viewModel.refreshAllTabs()
        }
    }
}

/**
 * The caller owns the state, and toggling mutates it in place. The fixed 256dp label width keeps
 * the switches lined up in one column when several rows are stacked.
 */
@Composable
private fun LabeledSwitch(
    label: String,
    checked: MutableState<Boolean>,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.width(256.dp),
            text = label,
            color = Color(0xFFFFFFFF),
        )

        Switch(
            checked = checked.value,
            onCheckedChange = {
                checked.value = it
            },
        )
    }
}
