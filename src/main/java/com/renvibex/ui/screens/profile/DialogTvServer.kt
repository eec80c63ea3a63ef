/*
 * Shows a modal picker for TV servers and reports the choice through onClose: tapping a row passes
 * that server, while tapping outside the dialog, pressing back or pressing the cancel button
 * passes null. DialogTvServer builds the dialog and a scrolling list of ViewTvServerItem cards.
 * The first card is tied to a shared FocusRequester, which an effect asks for focus once the
 * dialog has composed. Each card keeps its own focus flag and draws a border while it holds focus.
 */
package com.renvibex.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.renvibex.dto.TvServer
import com.renvibex.ui.components.AppTextButton

@Composable
fun DialogTvServer(
    isLargeScreen: Boolean,
    listItems: List<TvServer>,
    onClose: (TvServer?) -> Unit
) {
    // On large screens the dialog has a fixed width of 400dp; otherwise it fills the width, less
    // 12dp on each side.
    val widthModifier =
        if (isLargeScreen) Modifier.width(400.dp)
        else Modifier.padding(horizontal = 12.dp).fillMaxWidth()
    // Attached only to the first card, so focus can start on the list when there is no touch
    // input.
    val focusRequester = remember { FocusRequester() }

    // Turning off the platform default width lets widthModifier decide the size instead of the
    // system dialog width.
    BasicAlertDialog(onDismissRequest = { onClose(null) },
        properties = DialogProperties(usePlatformDefaultWidth = false),
        modifier = widthModifier
            .background(
                color = MaterialTheme.colorScheme.background,
                shape = MaterialTheme.shapes.medium
            )
    ) {
        Column(modifier = Modifier.padding(vertical = 20.dp).fillMaxWidth()) {
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = "Выберите ТВ-сервер",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.padding(top = 20.dp))
            // A weight of 1f with fill set to false lets the list shrink to its content but no
            // further than the space left, so a long list scrolls and the cancel row stays on
            // screen.
            Column(modifier = Modifier.weight(1f, false).fillMaxWidth().verticalScroll(rememberScrollState())) {
                listItems.forEachIndexed { index, tvItem ->
                    ViewTvServerItem(
                        modifier = if(index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                        item = tvItem,
                        onClick = { onClose(tvItem) })
                }
            }
            Row(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                AppTextButton("Отмена", { onClose(null) })
            }

        }
    }

    // Runs once after the first composition, when the requester has been attached.
    LaunchedEffect(Unit) {
        // With an empty list the requester is never attached, and requesting focus would throw an
        // IllegalStateException.
        if (listItems.isNotEmpty()) focusRequester.requestFocus()
    }
}


@Composable
fun ViewTvServerItem(modifier: Modifier, item: TvServer, onClick: () -> Unit) {
    // hasFocus is also true when a child node holds focus, not only the card itself.
    var isFocused by rememberSaveable { mutableStateOf(false) }
    val shape = MaterialTheme.shapes.small
    val colors =
        CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background,
            contentColor = MaterialTheme.colorScheme.onBackground
        )
    Card(
        modifier = modifier.onFocusChanged { isFocused = it.hasFocus },
        onClick = onClick,
        shape = shape,
        colors = colors,
        border = if (isFocused) BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface) else null
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.padding(start = 12.dp).fillMaxWidth(),
                text = item.name,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
