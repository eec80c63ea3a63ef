/*
 * Renders one row of a program guide inside a lazy list. It reads the program at the given index.
 * Rows at or past the future-start index, held in a shared Ref, are dimmed. The selected row is
 * highlighted and marked "playing" while the player moment has not passed its stop time. Tapping a
 * row asks the view model to seek to the program's start time. The time range is always shown, the
 * day and month only for programs not starting today, and a divider follows each row except the
 * last of the shared program list.
 */
package com.renvibex.ui.screens.nativeplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.renvibex.Utils
import com.renvibex.dto.TvChannel

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

import kotlin.jvm.internal.Ref

@Composable
private fun LazyItemScope.ProgramItemContent(
    index: Int,
    items: List<TvChannel.TvProgram>,
    futureItemsStartIndex: Ref.IntRef,
    selectedProgramIndex: Ref.IntRef,
    playerMoment: Long,
    viewModel: NativePlayerViewModel,
    programs: Ref.ObjectRef<List<TvChannel.TvProgram>>,
    paddingBetweenItems: Dp,
) {
    // items[index] throws if the index is out of range, so the caller must pass an index valid for
    // items.
    val program = items[index]
    // Starts from the bare Modifier and chains decorations with then, so dimming and highlight can
    // combine on one row.
    var modifier1 = Modifier as Modifier

    // Programs from futureItemsStartIndex onward are drawn at 75% opacity; with the start at 5,
    // index 5 and later are dimmed.
    if (index >= futureItemsStartIndex.element) modifier1 = modifier1 then Modifier.alpha(0.75f)

    if (index == selectedProgramIndex.element) {
        // The highlight holds only while playerMoment is at or before stop.time, so a selected
        // program that has ended is drawn plain.
        if (playerMoment <= program.stop.time) {
            // Translucent white, alpha 0x40 out of 0xFF, inside rounded medium-shape corners.
            modifier1 = modifier1 then Modifier.clip(MaterialTheme.shapes.medium).background(Color(0x40FFFFFF))
            modifier1 = modifier1 then Modifier.semantics { stateDescription = "playing" }
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Keyed on viewModel and program, so the same lambda survives recompositions until either
        // changes.
        val onClick = remember(viewModel, program) { { viewModel.setOffsetToTime(program.start.time) } }
        Column(
            modifier1 then Modifier.padding(4.dp).clickable(onClick = onClick),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(program.title)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    Utils.formatDate(program.start, withDate = false) + " – " +
                        Utils.formatDate(program.stop, withDate = false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
                val programDate =
                    program.start.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
                // Show the day only for programs that are not on today's date
                if (ChronoUnit.DAYS.between(
                        LocalDate.now(),
                        programDate.toLocalDate()
                    ).toInt() != 0
                ) {
                    // The weighted spacer pushes the date to the row's right edge.
                    Spacer(Modifier.weight(1f))
                    Text(
                        programDate.toLocalDate().format(DateTimeFormatter.ofPattern("dd.MM")),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }


        }
        // Checks against the shared programs list rather than items, so only its final entry has
        // no divider.
        if (index != programs.element.lastIndex) {
            HorizontalDivider(
                Modifier.padding(top = paddingBetweenItems),
            )
        }
    }
}
