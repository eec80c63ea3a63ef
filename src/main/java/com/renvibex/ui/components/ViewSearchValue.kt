/*
 * Shows the current search text as a read-only row with a fixed label above it and a small clear
 * button at its right end. Tapping the button calls onClear; the component never changes the text
 * itself, so the caller must update search. When a FocusRequester is supplied it is attached to
 * the clear button, letting the caller move focus there. The button's own focus state is kept
 * locally and decides whether it draws a border.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

@Composable
fun ViewSearchValue(
    search: String,
    onClear: () -> Unit,
    requester: FocusRequester? = null
) {

    // Kept with rememberSaveable so the focus flag survives recreation such as a configuration
    // change; it is read only to choose the button border.
    val isFocused = rememberSaveable { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // weight(1f) gives the text column only the width left after the 32dp button, so long
        // search text cannot push the button out of the row.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "Поиск",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.labelMedium,
            )
            // The search value is shown unchanged; an empty string leaves a blank line under the
            // label.
            Text(
                text = search,
                modifier = Modifier.padding(top=4.dp).fillMaxWidth(),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // hasFocus is also true when a child of the card holds focus, not only the card itself.
        val clearButtonModifier = Modifier
            .size(32.dp)
            .onFocusChanged { isFocused.value = it.hasFocus }
        Card(
            modifier = when(requester) {
                // With no requester the modifier is used as is, so focusRequester is only attached
                // when the caller passes one.
                null -> clearButtonModifier
                else -> clearButtonModifier.focusRequester(requester)
            },
            shape = MaterialTheme.shapes.small,
            onClick = onClear,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondary, contentColor = MaterialTheme.colorScheme.onSecondary
            ),
            border = if (isFocused.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onSecondary) else null,
        ) {

            Icon(
                Icons.Rounded.Clear,
                contentDescription = null,
            )
        }
    }
}
