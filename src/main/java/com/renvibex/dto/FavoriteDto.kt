/*
 * Holds one favourite item's display data, list id and timestamp.
 */
package com.renvibex.dto

data class FavoriteDto(val id: String, val title: String, val genres: String, val rating: String?,
                       val poster: String?, var listId: Int, val timestamp: Long)
