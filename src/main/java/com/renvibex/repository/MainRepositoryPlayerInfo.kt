/*
 * Returns mainApi's player info response, which may itself be null.
 */
package com.renvibex.repository

import com.renvibex.dto.ServerVariables
import retrofit2.Response

internal suspend fun MainRepository.getPlayerInfoRequest(): Response<ServerVariables?>? = mainApi.getPlayerInfo()
