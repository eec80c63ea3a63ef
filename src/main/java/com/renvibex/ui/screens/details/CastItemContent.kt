/*
 * Draws the cast member at a lazy-list index through ViewCast, handing it the selection callback;
 * the item scope is accepted but not used.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.renvibex.dto.CastBaseDto

class CastItemContent(
  private val cast: List<CastBaseDto>,
  private val onCastSelect: Function1<Int, Unit>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    ViewCast(
      cast[index],
      onCastSelect,
    )
  }
}
