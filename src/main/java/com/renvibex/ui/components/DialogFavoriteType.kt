/*
 * Shows a modal dialog offering three fixed list choices and reports the chosen one by its
 * position. DialogFavoriteType sizes and builds the dialog, and each option is drawn by
 * ViewFavoriteType as a clickable card that outlines itself while focused. When the dialog opens,
 * the first card takes focus, so key navigation starts there. Picking a card calls only onSelect
 * with 0, 1 or 2, while dismissing the dialog or pressing the cancel button calls onClose.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogFavoriteType(
    isWide: Boolean,
    onClose: () -> Unit,
    onSelect: (Int) -> Unit,
) {
    // Wide layouts get a fixed 400 dp dialog, and narrow ones stretch to the full width minus 12
    // dp on each side.
    val modifier = if (isWide) {
        Modifier.width(400.dp)
    } else {
        Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
    }
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, this runs once when the dialog enters composition, after the first card has
    // attached the requester, so focus is set only on open and not on recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // usePlatformDefaultWidth = false lets the width from the modifier above apply instead of the
    // platform's default dialog width.
    BasicAlertDialog(
        onDismissRequest = onClose,
        modifier = modifier.background(MaterialTheme.colorScheme.background, shape = MaterialTheme.shapes.medium),
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 20.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Ваши списки",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(
                modifier = Modifier.padding(top = 20.dp),
            )
            // The list order fixes the values given to onSelect: the first title sends 0 and the
            // third sends 2, so reordering these entries changes what the caller receives.
            listOf(
                "Смотрел",
                "Буду смотреть",
                "Неинтересно",
            ).forEachIndexed { index, text ->
                ViewFavoriteType(
                    modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                    title = text,
                    onClick = {
                        onSelect(index)
                    },
                )
            }
            Row(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                AppTextButton(
                    text = "Отмена",
                    onClick = onClose,
                )
            }
        }
    }
}

@Composable
private fun ViewFavoriteType(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit,
) {
    // rememberSaveable keeps the focus flag across configuration changes, so the outline survives
    // recreation.
    val focused = rememberSaveable { mutableStateOf(false) }
    Card(
        onClick = onClick,
        modifier = modifier
            .padding(bottom = 8.dp)
            .onFocusChanged {
                // hasFocus is true when the card or any of its children holds focus.
                focused.value = it.hasFocus
            },
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
        border = if (focused.value) {
            // A focused card gets a 2 dp outline, and an unfocused one gets no border at all.
            BorderStroke(
                2.dp,
                MaterialTheme.colorScheme.onSurface,
            )
        } else {
            null
        },
    ) {
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
