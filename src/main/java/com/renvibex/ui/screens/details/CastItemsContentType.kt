/*
 * Maps a lazy-list index to a content type by applying contentType to cast[index].
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.CastBaseDto

class CastItemsContentType(
  private val contentType: Function1<CastBaseDto, Any?>,
  private val cast: List<CastBaseDto>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(cast[index])
}
