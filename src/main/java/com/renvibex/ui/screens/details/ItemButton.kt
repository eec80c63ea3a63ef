/*
 * Draws one selectable entry as a wide button, indented by its nesting level, with a single-line
 * label and an optional check icon shown when the item is marked watched.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.renvibex.R
import com.renvibex.ui.components.AppWideButton

@Composable
fun ItemButton(
    text: String,
    onClick: () -> Unit,
    level: Int,
    watched: Boolean = false
) {
    AppWideButton(
        onClick = onClick,
        modifier = Modifier
            .padding(start = (32 * level).dp, bottom = 8.dp),
    ) {
        Row(
            modifier = Modifier.padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (watched) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_check_circle),
                    contentDescription = "Просмотрено",
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }
}
