/*
 * Reports a cell's focus change at its index plus firstItemIndex, read at each call. For example,
 * index 3 with an offset of 20 reports 23.
 */
package com.renvibex.ui.screens.home

import kotlin.jvm.internal.Ref

internal class HomeScreenShowGridFocusChange(
    private val updateFocusIndex: (Int, Boolean) -> Unit,
    private val index: Int,
    private val firstItemIndex: Ref.IntRef,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        updateFocusIndex(index + firstItemIndex.element, focused)
    }
}
