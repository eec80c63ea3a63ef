/*
 * Renders a profile section listing a user's requests: a heading, a button that opens a multiline
 * input dialog, and either the request cards or an empty-state message. RequestsView owns the
 * dialog flag: the button sets it, and the dialog's done callback passes the text to onAddRequest
 * and then clears it. RequestsList puts three cards per row on tablets, filling short rows with
 * empty boxes, or one full-width card per line otherwise. Each ViewRequest card tracks its own
 * focus to draw a border, shows an approval icon, and passes its movie id to onOpenMovie when
 * clicked.
 */
package com.renvibex.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvibex.R
import com.renvibex.dto.RequestDto
import com.renvibex.ui.components.AppButtonPrimary
import com.renvibex.ui.components.DialogInputMultilineText
import com.renvibex.ui.theme.colorFailure
import com.renvibex.ui.theme.colorSuccess

/**
 * Emits its heading, button, list and dialog as siblings with no wrapping container, so the
 * caller's layout decides how they stack.
 */
@Composable
fun RequestsView(
    isTablet : Boolean,
    modifier: Modifier,
    listRequests: List<RequestDto>,
    onAddRequest: (newText : String)-> Unit,
    onOpenMovie: (movieId : String)-> Unit
) {

    // The flag lives only for this composition; the destructured setter is what the button and
    // dialog callbacks call to toggle it.
    val (showDialog, setShowDialog) = remember { mutableStateOf(false) }

    Text(
        modifier = Modifier
            .padding(vertical = 16.dp, horizontal = 0.dp)
            .fillMaxWidth(),
        textAlign = TextAlign.Center,
        text = "Не нашли, что искали? Нашли ошибку?",
        style = MaterialTheme.typography.titleMedium,
    )

    // кнока добавить запрос
    AppButtonPrimary(
        text = "Добавить запрос",
        modifier =
            if (isTablet)
                Modifier.fillMaxWidth(0.4f)
            else
                Modifier.fillMaxWidth(),
        onClick = {
            setShowDialog(true)
        }
    )
    Spacer(modifier = Modifier.height(16.dp))

    // Tablets get a larger bottom gap under each card (16dp against 8dp), and the same modifier is
    // reused for the empty filler boxes.
    val requestModifier = if (isTablet)
        Modifier.padding(bottom = 16.dp)
    else
        Modifier.padding(bottom = 8.dp)

    // запросы
    if (listRequests.isNotEmpty()){
        // Reached only with at least one request, so RequestsList never handles an empty list.
        RequestsList(modifier,isTablet,requestModifier,listRequests,onOpenMovie)
    }else{
        Text(
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            text = "Пока вы не отправляли запросов",
            style = MaterialTheme.typography.bodyLarge,
        )
    }
    // The dialog exists in the tree only while the flag is true, so closing it discards whatever
    // was typed.
    if (showDialog) {

        // onDone forwards the text before hiding the dialog, while onClose only hides it.
        DialogInputMultilineText(
            fixedWidth = isTablet,
            title = "Новый запрос",
            label = "Запрос",
            onClose = {
                setShowDialog(false)
            },
            onDone = { newText ->
                onAddRequest(newText)
                setShowDialog(false)
            }
        )

    }

}

/**
 * The caller's modifier is used only by the tablet column; the phone layout builds its own
 * full-width column.
 */
@Composable
fun RequestsList(modifier: Modifier,
                 isTablet : Boolean,
                 requestModifier: Modifier,
                 listRequests: List<RequestDto>,
                 onOpenMovie: (movieId : String)-> Unit) {

    if (isTablet){
        // по 3 карточки в ряд, недостающие места заполняются пустыми Box
        val rows = listRequests.chunked(3)

        // chunked(3) turns 7 requests into rows of sizes 3, 3 and 1.
        Column(
            modifier = modifier
        ) {
            rows.forEach { rowItems ->

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)

                )
                {
                    // Always emits exactly three weighted slots, so in the 3, 3, 1 example the
                    // last row holds one card plus two empty boxes. Each card therefore keeps a
                    // third of the row width instead of stretching.
                    repeat(3) { index ->
                        if (index < rowItems.size){
                            val item = rowItems[index]
                            ViewRequest(
                                modifier = requestModifier
                                    .weight(1f),
                                item = item,
                                onOpenMovie = onOpenMovie
                            )
                        }
                        else{
                            // An invisible box with the same weight and padding as a card, used
                            // only to take up the unused slots.
                            Box(
                                modifier = requestModifier.weight(1f)
                            )
                        }
                    }
                }
            }
        }
    }
    else{
        // шире карточки
        Column(modifier = Modifier.fillMaxWidth()) {
            // Iterates by index over the whole list, one full-width card per request.
            repeat(listRequests.size) { index ->
                val item = listRequests[index]
                ViewRequest(
                    modifier = requestModifier
                        .fillMaxWidth(),
                    item = item,
                    onOpenMovie = onOpenMovie
                )
            }
        }
    }



}

/**
 * Draws one request card. A click opens the linked movie only when the id is not the literal
 * string "false".
 */
@Composable
private fun ViewRequest(
    modifier : Modifier,
    item : RequestDto,
    onOpenMovie: (movieId : String)-> Unit
) {

    // Per-card focus flag, restored after recreation, that drives whether the border is drawn.
    var hasFocus by rememberSaveable { mutableStateOf(false) }

    // A focused card gets a 2dp border in the content colour. Unfocused cards have no border.
    Card(
        onClick = {
            if (item.movieId!="false")
                onOpenMovie(item.movieId)
        },
        modifier = modifier.onFocusChanged { focusState ->
            hasFocus = focusState.hasFocus
        },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        border =
            if (hasFocus) BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface) else null,
    ) {

        Column(modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth()
        ) {
            // иконка статуса и название фильма
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An approved value of 0 picks the clear icon tinted colorFailure. Any other
                // value, including negatives, picks the check icon tinted colorSuccess.
                Icon(
                    painter = painterResource(
                        id =
                            if (item.approved==0) R.drawable.ic_clear else R.drawable.ic_check
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (item.approved==0)
                        colorFailure
                    else
                        colorSuccess
                )

                // The title is omitted when it is the literal string "false", which leaves only
                // the status icon in the row.
                if (item.movieTitle!="false"){
                    Text(
                        modifier = Modifier.padding(start = 12.dp).fillMaxWidth(),
                        text = item.movieTitle,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // The request body is shown in full with no line limit, so long requests make the card
            // taller. In a tablet row the other cards stay top-aligned.
            Text(
                modifier = Modifier.padding(top = 12.dp),
                text = item.text,
                style = MaterialTheme.typography.bodyLarge,
            )

            // The date string is shown exactly as it arrives in the request, with no parsing or
            // formatting applied here.
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = item.date,
                style = MaterialTheme.typography.labelMedium,
            )

        }
    }
}
