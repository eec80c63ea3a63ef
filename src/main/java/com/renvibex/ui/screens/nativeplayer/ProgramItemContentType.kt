/*
 * Builds a per-index content-type lookup that reports null for every index.
 */
package com.renvibex.ui.screens.nativeplayer

public fun <T> ProgramItemContentType(items: List<T>): Function1<Int, Any?> {
    return { index: Int ->
        items[index]
        null
    }
}
