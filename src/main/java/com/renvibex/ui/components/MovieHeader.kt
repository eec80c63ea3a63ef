/*
 * Draws a full-width row with a back button on the left and a column of titles on the right,
 * spaced 16 dp apart. The button hands the back press to the nearest back-press dispatcher in the
 * composition. The title is held to one line and ellipsized. A dimmer second line shows the
 * English title only when one is given.
 */
package com.renvibex.ui.components

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.renvibex.R

// Шапка: кнопка «назад», название и, если есть, англ. название.
@Composable
fun MovieHeader(title: String, englishTitle: String?) {
  Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(16.dp),
    modifier = Modifier.fillMaxWidth(),
  ) {
    val onBackPressedDispatcherOwner = LocalOnBackPressedDispatcherOwner.current
    AppIconButton(
        onClick = { onBackPressedDispatcherOwner?.onBackPressedDispatcher?.onBackPressed() },
        icon = R.drawable.ic_back,
        contentDescription = "Назад",
    )

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      Text(
          text = title,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          style = MaterialTheme.typography.titleLarge,
      )
      // Only null hides this line; an empty string still takes up a row.
      if (englishTitle != null) {
        Text(
            text = englishTitle,
            color = Color(0xA0FFFFFF),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
      }
    }
  }
}
