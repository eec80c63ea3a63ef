package com.renvibex.ui.screens.details

// Default content type for the second cast list: no item has one.
object CastItemsNoKeyB : Function1<Any?, Nothing?> {
  /**
   * Ignores its argument, so every item in this list shares null.
   */
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
