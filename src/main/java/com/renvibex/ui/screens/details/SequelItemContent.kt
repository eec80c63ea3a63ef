/*
 * Draws the sequel at a lazy-list index with ViewSequel, at a fixed 240 dp width with 12 dp of end
 * padding.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.renvibex.dto.SequelDto

class SequelItemContent(
  private val sequels: List<SequelDto>,
  private val onOpenSequel: Function1<SequelDto, Unit>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val sequel = sequels[index]
    // remember, keyed on onOpenSequel, keeps one SequelClickForwarder across recompositions and
    // builds a new one only when a different callback instance arrives.
    ViewSequel(
      Modifier.padding(end = 12.dp).width(width = 240.dp),
      sequel,
      remember(onOpenSequel) { SequelClickForwarder(onOpenSequel) },
    )
  }
}
