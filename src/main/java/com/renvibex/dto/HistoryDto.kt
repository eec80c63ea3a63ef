/*
 * Holds a search query, with an id that defaults to null.
 */
package com.renvibex.dto

data class HistoryDto(
    val id: Int? = null, val query: String)
