/*
 * Turns a row index into a content type by passing that cast entry to contentType.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.CastBaseDto

class CastItemsContentTypeB(
  private val contentType: Function1<CastBaseDto, Any?>,
  private val cast: List<CastBaseDto>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(cast[index])
}
