package com.renvibex.ui.screens.details

import com.renvibex.dto.SequelDto

// Passes a clicked sequel on to the screen's open-sequel callback.
internal class SequelClickForwarder(
  private val onOpenSequel: Function1<SequelDto, Unit>,
) : Function1<SequelDto, Unit> {
  /**
   * Hands the clicked sequel to onOpenSequel unchanged and returns nothing.
   */
  override fun invoke(clicked: SequelDto) {
    onOpenSequel(clicked)
  }
}
