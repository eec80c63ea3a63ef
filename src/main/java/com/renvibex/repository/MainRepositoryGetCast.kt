/*
 * Returns the raw Retrofit response for the cast with this id from mainApi.
 */
package com.renvibex.repository

import com.renvibex.dto.CastFullDto
import retrofit2.Response

internal suspend fun MainRepository.getCastRequest(id: Int): Response<CastFullDto?> = mainApi.getCast(id)
