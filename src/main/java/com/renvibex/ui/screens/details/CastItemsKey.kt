/*
 * Maps a row index to a stable key by applying key to cast[index].
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.CastBaseDto

class CastItemsKey(
  private val key: Function1<CastBaseDto, Any>,
  private val cast: List<CastBaseDto>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(cast[index])
}
