/*
 * Reports a card's focus change with its index shifted by firstItemIndex. For example, index 4
 * with an offset of 2 reports 6.
 */
package com.renvibex.ui.screens.tvchannels

class FocusIndexUpdater(
    private val updateFocusIndex: (Int, Boolean) -> Unit,
    private val index: Int,
    private val firstItemIndex: Int
) : (Boolean) -> Unit {
    override fun invoke(hasFocus: Boolean) {
        updateFocusIndex(index + firstItemIndex, hasFocus)
    }
}
