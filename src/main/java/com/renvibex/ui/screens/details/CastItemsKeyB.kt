/*
 * Looks up the cast entry at an index and returns key's value for it.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.CastBaseDto

class CastItemsKeyB(
  private val key: Function1<CastBaseDto, Any>,
  private val cast: List<CastBaseDto>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(cast[index])
}
