package com.renvibex.ui.screens.details

// Default content type for the sequels: no item has one.
object SequelItemsNoKey : Function1<Any?, Nothing?> {
  /**
   * Returns null whatever it gets, so all sequels share one type.
   */
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
