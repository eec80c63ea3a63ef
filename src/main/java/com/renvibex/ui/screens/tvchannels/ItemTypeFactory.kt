package com.renvibex.ui.screens.tvchannels

class ItemTypeFactory(private val items: List<*>) : (Int) -> Any? {
    // Every item shares the same (null) content type
    override fun invoke(index: Int): Any? {
        // Reading the item still throws for an out-of-range index, as the key and span factories
        // do.
        items[index]
        return null
    }
}
