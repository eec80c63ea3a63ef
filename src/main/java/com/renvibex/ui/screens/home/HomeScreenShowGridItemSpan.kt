/*
 * Adapts an item-aware span function to the index-only form a lazy grid expects, passing the
 * receiver scope through unchanged.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class HomeScreenShowGridItemSpan(
    private val span: LazyGridItemSpanScope.(index: Int, item: Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : LazyGridItemSpanScope.(Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // items[index] throws for an index outside the list, so items must cover every index the
        // grid asks for.
        return span.invoke(scope, index, items[index])
    }
}
