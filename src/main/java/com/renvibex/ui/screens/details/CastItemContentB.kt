/*
 * Works like CastItemContent: it reads cast[index] and draws it with ViewCast and the selection
 * callback, and the scope is not used.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.renvibex.dto.CastBaseDto

class CastItemContentB(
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
