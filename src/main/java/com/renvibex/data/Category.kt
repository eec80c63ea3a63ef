/*
 * Content categories, each pairing a Russian label for display with a lowercase key.
 */
package com.renvibex.data

enum class Category(
    val displayName: String,
    private val value: String,
) {
    ALL("Главная", "all"),
    MOVIES("Фильмы", "movies"),
    SERIES("Сериалы", "series"),
    TOONS("Мультфильмы", "toons"),
    ANIME("Аниме", "anime"),
    ADULT("Для взрослых", "adult");

    /**
     * Yields the key rather than the label, e.g. MOVIES gives "movies", not "Фильмы".
     */
    override fun toString(): String = value
}
