package com.renvibex.dto

import kotlinx.serialization.Serializable

/**
 * Упрощенная версия персоны
 *
 * @param id ID в БД
 * @param name Полное имя
 * @param poster Ссылка на фото для постера
 */
@Serializable
data class HumanDto(
    val id: Int,
    val name: String,
    val poster: String,
)
