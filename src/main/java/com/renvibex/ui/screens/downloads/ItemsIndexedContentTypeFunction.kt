/*
 * Gives every item a null content type, but still indexes items, so an out-of-range index throws.
 */
package com.renvibex.ui.screens.downloads

internal class ItemsIndexedContentTypeFunction(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
