/*
 * Turns a key function that takes an index and an item into an index-only key lambda.
 */
package com.renvibex.ui.screens.tvchannels

class ItemKeyFactory(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
