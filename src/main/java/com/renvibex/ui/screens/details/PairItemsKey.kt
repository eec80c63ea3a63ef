/*
 * Returns key applied to the whole title/cast pair at the given row index.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.CastBaseDto

class PairItemsKey(
  private val key: Function1<Pair<String, CastBaseDto>, Any>,
  private val items: List<Pair<String, CastBaseDto>>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
