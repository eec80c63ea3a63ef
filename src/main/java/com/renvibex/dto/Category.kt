/*
 * Content categories, each pairing a display label with the value that toString returns; only
 * ADULT sets the nsfw flag.
 */
package com.renvibex.dto

enum class Category(val displayName: String, val value: String, val nsfw: Boolean = false) {
    ALL("Главная", "all"),
    MOVIES("Фильмы", "movies"),
    SERIES("Сериалы", "series"),
    TOONS("Мультфильмы", "toons"),
    ANIME("Аниме", "anime"),
    DOCUMENTARY("Документальные", "documentary"),
    TV_SHOW("ТВ-Шоу", "show"),
    ADULT("Для взрослых", "adult", true),
    ;

    override fun toString(): String = value
}
