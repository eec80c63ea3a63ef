/*
 * Adapts an index-and-item key lambda to an index-only key by looking up the item.
 */
package com.renvibex.ui.screens.downloads

internal class ItemsIndexedKeyFunction(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
