/*
 * Shows a modal filter dialog: a title, a scrollable list of checkable rows and two buttons along
 * the bottom. DialogFilter copies the caller's checked flags into its own state and rebuilds that
 * state whenever a row is tapped. It then passes the new array to onUpdate, so the caller gets the
 * full selection after every toggle. ViewFilterItem draws each row as a clickable card with a
 * small check box, and it adds a border while the row has focus.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.renvibex.R

@Composable
fun DialogFilter(
    title: String,
    fixedWidth: Boolean,
    listItems: Array<String>,
    listItemChecked: BooleanArray,
    cleanText: String,
    onUpdate: (BooleanArray) -> Unit,
    onClear: () -> Unit,
    onClose: () -> Unit
) {
    // With fixedWidth the dialog is 400dp wide; otherwise it fills the window width minus 12dp on
    // each side.
    val focusModifier: Modifier = if (fixedWidth) {
        Modifier.width(400.dp)
    } else {
        Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
    }

    val focusRequester = remember {
        FocusRequester()
    }

    // The flags are copied so the caller's array is never written to. Because remember has no key,
    // the copy is taken only on first composition. Later values of listItemChecked are ignored
    // while the dialog stays composed.
    var listItemCheckedNow by remember { mutableStateOf(listItemChecked.copyOf()) }

    // Turning off the platform default width lets the width from focusModifier take effect instead
    // of the platform's own dialog width.
    val properties = DialogProperties(usePlatformDefaultWidth = false)
    BasicAlertDialog(
        onDismissRequest = { onClose() },
        modifier = focusModifier
            .fillMaxHeight(0.8f)
            .background(
                MaterialTheme.colorScheme.background,
                MaterialTheme.shapes.medium
            ),
        properties = properties,
    ) {
        Column(modifier = Modifier
            .padding(vertical = 20.dp)
            .fillMaxWidth()) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground,
            )

            Spacer(modifier = Modifier.padding(top = 20.dp))

            // The weight makes the list take only the height left between the title and the button
            // row, so the buttons stay visible and the list scrolls instead.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                // Each row indexes listItemCheckedNow by its position in listItems, so both arrays
                // must be the same length. A shorter flags array throws an out-of-bounds
                // exception.
                listItems.forEachIndexed { index, filterItem ->
                    val isChecked = listItemCheckedNow[index]
                    ViewFilterItem(
                        modifier = if (index == 0) {
                            Modifier.focusRequester(focusRequester)
                        } else {
                            Modifier
                        },
                        item = filterItem,
                        checked = isChecked
                    ) {
                        // A new array is assigned so the state value changes by reference and
                        // triggers recomposition. For example, if row 2 is false, the copy gets
                        // it[2] = true and that new array goes to onUpdate.
                        listItemCheckedNow =
                            listItemCheckedNow.copyOf().also { it[index] = !isChecked }
                        onUpdate(listItemCheckedNow)
                    }
                }
            }
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, top = 12.dp, end = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                AppTextButton(text = cleanText, onClick = { onClear() })

                Spacer(Modifier.width(12.dp))

                // The confirm button closes the dialog through onClose, the same callback used for
                // dismissal, so it sends no selection of its own.
                AppTextButton(text = "Ок", onClick = onClose)
            }
        }
    }
}

@Composable
fun ViewFilterItem(
    modifier: Modifier,
    item: String,
    checked: Boolean,
    onClick: () -> Unit
) {
    // Because rememberSaveable is used, the focus flag survives recreation such as a configuration
    // change. hasFocus is true when the card or any of its children holds focus.
    var isFocus by rememberSaveable { mutableStateOf(false) }
    Card(
        onClick = onClick,
        modifier = modifier.onFocusChanged { isFocus = it.hasFocus },
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background,
            contentColor = MaterialTheme.colorScheme.onBackground
        ),
        border = if (isFocus) {
            BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface)
        } else {
            null
        }
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {

            // This 20dp card acts as the check box. It is filled with the primary color and edged
            // in primary when checked, and transparent with an onBackground border when not.
            Card(
                modifier = Modifier.size(20.dp),
                shape = MaterialTheme.shapes.small,
                colors = CardDefaults.cardColors(
                    containerColor = if (checked) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        Color.Transparent
                    },
                    contentColor = if (checked) {
                        MaterialTheme.colorScheme.onPrimary
                    } else {
                        MaterialTheme.colorScheme.onBackground
                    }
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = if (checked) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onBackground
                    }
                )
            ) {
                if (checked) {
                    // The check icon is drawn only for checked rows, inset by 4dp. Its null
                    // contentDescription leaves it out of accessibility output, so the row text is
                    // what gets read.
                    Image(
                        painter = painterResource(R.drawable.ic_check),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(4.dp)
                    )
                }
            }

            Text(
                text = item,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
