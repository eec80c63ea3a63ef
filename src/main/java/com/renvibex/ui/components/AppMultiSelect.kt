/*
 * Shows a button labelled with the title and the number of checked items, and tapping it opens a
 * DialogFilter over those items. The caller owns the checked state and gets every change through
 * onUpdate, while this code keeps only the dialog's visibility.
 */
package com.renvibex.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

@Composable
fun AppMultiSelect(
    title: String,
    listItems: Array<String>,
    listItemChecked: BooleanArray,
    searchable: Boolean,
    onUpdate: (BooleanArray) -> Unit,
    modifier: Modifier = Modifier,
    selectAll: Boolean = false,
) {
    val showDialog = rememberSaveable { mutableStateOf(false) } // Диалог фильтра показан?
    val count = listItemChecked.count { it } // Число выделенных элементов фильтра

    AppTextButton(
        text = "$title ($count)",
        onClick = {
            showDialog.value = true
        },
        modifier = modifier,
    )

    LaunchedEffect(showDialog.value) {
        if (!showDialog.value) return@LaunchedEffect
    }
    if (showDialog.value) {
        // When selectAll is true, the dialog's button checks every item, otherwise it unchecks
        // them all; onClear then closes the dialog.
        val buttonText = if (selectAll) "Выбрать все" else "Очистить"
        // Here searchable only sets fixedWidth, and item updates leave the dialog open.
        DialogFilter(
            title = title,
            fixedWidth = searchable,
            listItems = listItems,
            listItemChecked = listItemChecked,
            cleanText = buttonText,
            onUpdate = { updatedListItemChecked ->
                onUpdate(updatedListItemChecked)
            },
            onClear = {
                onUpdate(BooleanArray(listItems.size){selectAll})
                showDialog.value = false
            },
            onClose = { showDialog.value = false },
        )
    }
}
