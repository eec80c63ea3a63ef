/*
 * Maps a row index to a content type by applying contentType to the whole title/cast pair at that
 * index.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.CastBaseDto

class PairItemsContentType(
  private val contentType: Function1<Pair<String, CastBaseDto>, Any?>,
  private val items: List<Pair<String, CastBaseDto>>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
