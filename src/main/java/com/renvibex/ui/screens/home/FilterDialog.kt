/*
 * Shows a scrollable filter panel whose fields edit local copies of the HomeViewModel filter
 * values, so nothing reaches the view model until the apply button writes every copy back, closes
 * the dialog and then asks the view model to refresh all tabs. The panel measures its own width
 * after layout and turns on search in both multi-selects only when it is at least 720dp wide.
 * LabeledSwitch is the shared row for the two boolean toggles, and it writes straight into the
 * MutableState handed to it.
 */
package com.renvibex.ui.screens.home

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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

/**
 * The focusRequester is attached to the first year field, so requesting focus through it works
 * only once this composable has been composed.
 */
@Composable
fun FilterDialog(
    modifier: Modifier,
    viewModel: HomeViewModel,
    focusRequester: FocusRequester,
    closeDialog: () -> Unit
) {
    // Density is captured here because the onGloballyPositioned lambda runs outside composition
    // and cannot read CompositionLocals itself.
    val density = LocalDensity.current // Получаем текущее значение density внутри композиции

    // Ширина от 720dp считается широким экраном
    var isLandscape by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .onGloballyPositioned { coordinates ->
                val widthDp = with(density) { coordinates.size.width.toDp() }
                // The width is known only after the first layout, so the first frame always draws
                // with isLandscape false and a recomposition follows. For example, 1600px at
                // density 2.0 is 800dp, which switches search on.
                isLandscape = widthDp >= 720.dp
            }
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally // Центрируем содержимое по горизонтали
    ) {
        // Локальные состояния для фильтров
        var year1 by remember { mutableStateOf(viewModel.minYear.value) }
        // These remember blocks have no keys, so the view model values are read only when the
        // dialog enters composition. Changes made in the view model while the dialog stays open
        // are not picked up.
        var year2 by remember { mutableStateOf(viewModel.maxYear.value) }
        var genres by remember { mutableStateOf(viewModel.checkedGenres.value) }
        var countries by remember { mutableStateOf(viewModel.checkedCountries.value) }
        var rating by remember { mutableStateOf(viewModel.minRating.value) }
        // The two toggles are kept as MutableState objects rather than delegated vars because
        // LabeledSwitch needs the state object itself to write into.
        val hideTS = remember { mutableStateOf(viewModel.hideTelesync.value) }
        val showOnlyOrigin = remember { mutableStateOf(viewModel.hideFunDubbing.value) }
        var hideNSFW by remember { mutableStateOf(viewModel.hideNSFW.value) }

        // Поля для выбора года
        Row(
            verticalAlignment = Alignment.CenterVertically // Выравниваем элементы по центру
        ) {
            // Ширина полей ввода
            val fieldWidth = with(LocalDensity.current) { LocalTextStyle.current.fontSize.toDp() * 6 }

            // fieldWidth is six times the current font size converted to dp, so 16sp at font scale
            // 1.0 gives 96dp. Both year fields share this width so they line up.
            AppTextField(
                value = year1,
                onValueChange = { year1 = it },
                modifier = Modifier
                    .width(fieldWidth)
                    .focusRequester(focusRequester),
                label = "Год (от)",
                keyboardType = KeyboardType.Number,
                maxLength = 4
            )

            Spacer(modifier = Modifier.width(24.dp)) // Промежуток между полями ввода

            AppTextField(
                value = year2,
                onValueChange = { year2 = it },
                modifier = Modifier.width(fieldWidth), // Используем ту же ширину
                label = "Год (до)",
                keyboardType = KeyboardType.Number,
                maxLength = 4
            )
        }

        // The column's spacedBy(8.dp) also applies on both sides of this spacer, so the gap
        // between the year row and the genre picker is 8 + 12 + 8 = 28dp.
        Spacer(modifier = Modifier.height(12.dp)) // Дополнительный отступ

        // Многовыбор жанров
        AppMultiSelect(
            title = "Выберите жанры",
            listItems = viewModel.genres,
            listItemChecked = genres,
            searchable = isLandscape,
            onUpdate = { genres = it }
        )

        // Многовыбор стран
        AppMultiSelect(
            title = "Выберите страны",
            listItems = viewModel.countries,
            listItemChecked = countries,
            searchable = isLandscape,
            onUpdate = { countries = it }
        )

        // Поле для минимального рейтинга
        AppTextField(
            value = rating,
            onValueChange = { rating = it },
            label = "Мин. рейтинг",
            keyboardType = KeyboardType.Number,
            maxLength = 3
        )

        // Переключатели
        LabeledSwitch(
            label = "Не отображать TS",
            state = hideTS
        )

        // This toggle edits hideFunDubbing in the view model when Apply is pressed.
        LabeledSwitch(
            label = "Показывать только оригиналы",
            state = showOnlyOrigin
        )

        // Кнопка "Применить"
        AppButtonPrimary(
            text = "Применить",
            modifier = Modifier.padding(top = 24.dp),
            onClick = {
                // Сохраняем значения в ViewModel
                viewModel.minYear.value = year1
                viewModel.maxYear.value = year2
                viewModel.checkedGenres.value = genres
                viewModel.checkedCountries.value = countries
                viewModel.minRating.value = rating
                viewModel.hideTelesync.value = hideTS.value
                viewModel.hideFunDubbing.value = showOnlyOrigin.value
                viewModel.hideNSFW.value = hideNSFW

                // Закрываем диалог
                closeDialog()
                // Обновление всех вкладок
                viewModel.refreshAllTabs()
            }
        )
    }
}


/**
 * A stateless toggle row: it keeps no state of its own and writes each change into the caller's
 * MutableState, which recomposes wherever that state is read.
 */
@Composable
private fun LabeledSwitch(
    label: String,
    state: MutableState<Boolean>
) {
    Row(
        verticalAlignment = Alignment.CenterVertically // Выравниваем переключатель по центру
    ) {
        // The fixed 256dp label width makes the switches in stacked rows start at the same
        // horizontal position whatever the label length.
        Text(
            text = label, // Текст метки
            color = Color(0xFFFFFFFF), // Цвет текста
            modifier = Modifier.width(256.dp) // Ширина метки
        )
        Switch(
            checked = state.value, // Состояние переключателя
            onCheckedChange = { state.value = it } // Записываем новое состояние
        )
    }
}
