/*
 * Enumerates two block kinds, EXACT_URL and DOMAIN, carrying no further data or behaviour.
 */
package com.renvibex.ui.screens.player

enum class BlockType {
    EXACT_URL,
    DOMAIN
}
