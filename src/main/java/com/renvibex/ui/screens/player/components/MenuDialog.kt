/*
 * Shows a two-level player menu in a dialog. The top level lists each item as a "title: value"
 * button, and tapping one opens that item's values. Tapping a value passes its id to onClick. The
 * remembered subMenu index chooses which level is drawn. One FocusRequester sits on whichever row
 * is first at the current level, and two effects reset the level and move focus after changes.
 */
package com.renvibex.ui.screens.player.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.renvibex.R
import com.renvibex.ui.components.AppWideButton
import com.renvibex.ui.screens.player.PlayerMenuItem

/**
 * onClick receives a value's id, not its position, and closing the dialog is left to the caller
 * through onDismissRequest.
 */
@Composable
fun MenuDialog(
    menuData: List<PlayerMenuItem>,
    onDismissRequest: () -> Unit,
    onClick: (Int) -> Unit
) {
    // Index of the opened sub menu, -1 shows the top-level menu
    val subMenu = remember { mutableIntStateOf(-1) }
    // The same requester moves between levels, because only the row with index 0 at the level
    // being shown attaches it.
    val focusRequester = remember { FocusRequester() }

    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { },
        title = { },
        text = {
            val itemModifier = Modifier.fillMaxWidth()
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (subMenu.intValue == -1) {
                    itemsIndexed(menuData) { index, item ->
                        val selectSubMenu = remember(index) { { subMenu.intValue = index } }
                        val modifier = if (index == 0) itemModifier.focusRequester(focusRequester)
                        else itemModifier
                        AppWideButton(onClick = selectSubMenu, modifier = modifier) {
                            Text(item.title + ":" + " " + item.value)
                        }
                    }
                } else {
                    // For example, with subMenu at 1, the dialog lists menuData[1].values.
                    val subItems = menuData[subMenu.intValue].values
                    itemsIndexed(subItems) { index, subItem ->
                        val selectValue = remember(onClick, subItem) { { onClick(subItem.id) } }
                        val modifier = if (index == 0) itemModifier.focusRequester(focusRequester)
                        else itemModifier
                        AppWideButton(onClick = selectValue, modifier = modifier) {
                            Text(subItem.value)
                            // Active values get a small check icon after their text.
                            if (subItem.active) {
                                Spacer(Modifier.width(8.dp))
                                Icon(
                                    painter = painterResource(R.drawable.ic_check_circle),
                                    contentDescription = "Выбрано",
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    )

    // Any new menuData list, such as one rebuilt after a selection, sends the dialog back to the
    // top level.
    LaunchedEffect(menuData) {
        subMenu.intValue = -1
    }
    // Runs after each level change. It requests focus only when the shown list is non-empty, so a
    // row exists to carry the requester.
    LaunchedEffect(menuData, subMenu.intValue) {
        if (subMenu.intValue == -1) {
            if (menuData.isNotEmpty()) focusRequester.requestFocus()
        } else if (menuData[subMenu.intValue].values.isNotEmpty()) focusRequester.requestFocus()
    }
}
