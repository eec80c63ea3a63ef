/*
 * Turns a span function that also needs the item into the index-only span lambda a lazy grid
 * expects. It looks the item up by index, so an index outside items throws.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanFactory(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<*>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        gridItemSpanScope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return span(gridItemSpanScope, index, items[index])
    }
}
