package com.renvibex.ui.screens.details

// Default content type for the job/cast pairs: no item has one.
object PairItemsNoKey : Function1<Any?, Nothing?> {
  /**
   * Any argument yields null, so all pairs share a single content type.
   */
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
