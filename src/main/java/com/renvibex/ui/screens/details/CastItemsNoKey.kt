package com.renvibex.ui.screens.details

// Default content type for the cast list: no item has one.
object CastItemsNoKey : Function1<Any?, Nothing?> {
  /**
   * Returns null for any argument, so every item shares one type.
   */
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
