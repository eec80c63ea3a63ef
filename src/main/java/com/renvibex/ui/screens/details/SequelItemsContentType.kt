/*
 * Maps a row index to a content type by applying contentType to the sequel at that index.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.SequelDto

class SequelItemsContentType(
  private val contentType: Function1<SequelDto, Any?>,
  private val sequels: List<SequelDto>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(sequels[index])
}
