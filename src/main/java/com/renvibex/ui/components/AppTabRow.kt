/*
 * Builds a horizontally scrolling tab row that draws no indicator or divider, plus tabs that show
 * their state through their own background colour instead. The row receives only the selected
 * index, which it uses for positioning, while each AppTab draws its highlight from its own
 * selected flag, so the caller must keep the two consistent. AppTab can also report when it gains
 * focus, for example from keyboard or D-pad navigation.
 */
package com.renvibex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * With an empty indicator and divider and a transparent container, the row draws nothing of its
 * own, so only the tabs passed in show which one is selected.
 */
@Composable
fun AppTabRow(
    selectedTab: Int,
    tabs: @Composable () -> Unit
) {
    SecondaryScrollableTabRow(
        modifier = Modifier,
        selectedTabIndex = selectedTab,
        containerColor = Color.Transparent,
        edgePadding = 0.dp,
        indicator = {},
        divider = {},
        tabs = tabs
    )
}

/**
 * The background colour is chosen in order: selected first, then disabled, then the normal case,
 * so a tab that is both selected and disabled still gets surfaceVariant, faded to half opacity by
 * the alpha.
 */
@Composable
fun AppTab(
    enabled: Boolean = true,
    selected: Boolean,
    onFocus: () -> Unit = {},
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    text: String
) {
    // The clip comes before the background so the fill takes the rounded medium shape, and onFocus
    // runs only when focus arrives, never when it leaves.
    Tab(
        content = {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // fillMaxWidth with centred alignment centres the label across the full column
                // width rather than shrinking the text to its content.
                Text(
                    text = text,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        },
        selected = selected,
        enabled = enabled,
        modifier = modifier
            .alpha(if (enabled) 1f else 0.5f)
            .clip(shape = MaterialTheme.shapes.medium)
            .background(
                color = if (selected) {
                    MaterialTheme.colorScheme.surfaceVariant
                } else if (!enabled) {
                    MaterialTheme.colorScheme.surface
                } else {
                    MaterialTheme.colorScheme.background
                }
            )
            .onFocusChanged(
                onFocusChanged = remember(onFocus) {
                    { if (it.hasFocus) onFocus() }
                }
            ),
        onClick = onClick,
        selectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        unselectedContentColor = MaterialTheme.colorScheme.onBackground
    )
}
