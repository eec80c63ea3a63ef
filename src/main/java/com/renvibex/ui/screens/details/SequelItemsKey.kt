/*
 * Maps a row index to a key by applying key to that sequel.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.SequelDto

class SequelItemsKey(
  private val key: Function1<SequelDto, Any>,
  private val sequels: List<SequelDto>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(sequels[index])
}
