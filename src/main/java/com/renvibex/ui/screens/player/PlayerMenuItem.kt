/*
 * Serializable data for one player menu entry: a title, a current value, and its selectable
 * options.
 */
package com.renvibex.ui.screens.player

import kotlinx.serialization.Serializable

@Serializable
data class PlayerMenuItem(
    val title: String,
    val value: String,
    val values: List<PlayerMenuItemValue>
) {
    @Serializable
    data class PlayerMenuItemValue(
        val id: Int,
        val value: String,
        val active: Boolean
    )
}
