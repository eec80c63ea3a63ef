/*
 * Draws a row from a list of title/cast pairs by handing the cast entry, selection callback and
 * title to ViewCast.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.renvibex.dto.CastBaseDto

class PairItemContent(
  private val items: List<Pair<String, CastBaseDto>>,
  private val onCastSelect: Function1<Int, Unit>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // The pair splits into first as the job title and second as the cast entry.
    val (jobTitle, cast) = items[index]
    ViewCast(
      cast,
      onCastSelect,
      jobTitle,
    )
  }
}
