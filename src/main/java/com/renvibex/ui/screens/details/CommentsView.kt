/*
 * Renders a comment section: a primary button that opens a multiline input dialog, then either the
 * comment cards or a centered empty-state message. Whether the dialog is open is kept in one
 * remembered boolean, which the button sets and both dialog callbacks clear. CommentsList reverses
 * the given order and lays the cards out either as a three-column grid when wide or as a single
 * column. Each card keeps its own focus flag and draws a border while focused.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvibex.dto.CommentDto
import com.renvibex.ui.components.AppButtonPrimary
import com.renvibex.ui.components.DialogInputMultilineText

@Composable
fun CommentsView(
    wide: Boolean,
    listComments: List<CommentDto>,
    onAddComment: (String) -> Unit
) {
    // Plain remember, so an open dialog is not restored after the activity is recreated.
    val showAddCommentDialog = remember { mutableStateOf(false) }

    // On wide layouts the button takes 60% of the available width; otherwise it takes the full
    // width.
    val buttonWidthModifier = if (wide)
        Modifier.fillMaxWidth(0.6f)
    else
        Modifier.fillMaxWidth()

    AppButtonPrimary("Оставить отзыв", buttonWidthModifier) {
        showAddCommentDialog.value = true
    }
    Spacer(Modifier.padding(top = 16.dp))

    // The same bottom padding is applied to every card, and to the filler boxes in the grid, so
    // rows stay evenly spaced.
    val commentModifier = if (wide)
        Modifier.padding(bottom = 16.dp)
    else
        Modifier.padding(bottom = 8.dp)

    if (listComments.isNotEmpty()) {
        CommentsList(wide, commentModifier, listComments)
    } else {
        Text(
            "Пока здесь нет отзывов",
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth(),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center
        )
    }

    if (showAddCommentDialog.value) {
        DialogInputMultilineText(
            wide,
            "Новый комментарий",
            "Комментарий",
            { showAddCommentDialog.value = false },
            { comment ->
                onAddComment(comment)
                // The text is handed to onAddComment before the dialog is closed; dismissing the
                // dialog only closes it and adds nothing.
                showAddCommentDialog.value = false
            }
        )
    }
}

@Composable
fun CommentsList(
    wide: Boolean,
    commentModifier: Modifier,
    listComments: List<CommentDto>
) {
    // Newest comments first
    val reversed = listComments.reversed()
    if (wide) {
        // Grid of rows; the last row is padded with empty boxes
        val columns = 3
        // For example, 7 comments give rows of 3, 3 and 1.
        val rows = reversed.chunked(columns)
        Column(Modifier.fillMaxWidth()) {
            rows.forEach { row ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (columnIndex in 0 until columns) {
                        if (columnIndex < row.size) {
                            // Every slot gets weight 1, so with the 12dp spacing each card takes
                            // one third of the row.
                            ViewComment(
                                commentModifier.weight(1f),
                                row[columnIndex]
                            )
                        } else {
                            // Empty weighted boxes fill the missing slots, so the cards in a short
                            // last row keep one-third width instead of stretching.
                            Box(
                                commentModifier.weight(1f)
                            )
                        }
                    }
                }
            }
        }
    } else {
        Column(Modifier.fillMaxWidth()) {
            reversed.forEach { item ->
                ViewComment(
                    commentModifier.fillMaxWidth(),
                    item
                )
            }
        }
    }
}

@Composable
private fun ViewComment(
    modifier: Modifier,
    dto: CommentDto
) {
    // Saveable per-card state records whether the card currently has focus, which drives the
    // border.
    var selected by rememberSaveable { mutableStateOf(false) }
    // The no-op onClick uses the clickable Card overload, which makes the card focusable so
    // onFocusChanged can fire.
    Card(
        onClick = { },
        modifier = modifier
            .onFocusChanged {
                // hasFocus is also true when a child of the card holds focus.
                selected = it.hasFocus
            },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface) else null
    ) {
        // Text, author and date are stacked with 16dp and 4dp gaps.
        Column(
            Modifier
                .padding(12.dp)
                .fillMaxWidth()
        ) {
            Text(
                dto.text,
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                dto.author,
                modifier = Modifier.padding(top = 16.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                dto.date,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
