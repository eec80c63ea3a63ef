/*
 * Turns a key function of index and item into one that takes only an index, looking up the item in
 * items.
 */
package com.renvibex.ui.screens.home

class HomeScreenShowGridItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
