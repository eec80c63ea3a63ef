/*
 * Turns an index-and-item key function into an index-only lookup.
 */
package com.renvibex.ui.screens.nativeplayer

public fun <T> ProgramItemKey(key: (Int, T) -> Any, items: List<T>): Function1<Int, Any> {
    return { index: Int ->
        key(index, items[index])
    }
}
