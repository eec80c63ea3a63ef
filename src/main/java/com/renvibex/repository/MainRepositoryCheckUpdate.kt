/*
 * Returns the raw Retrofit response of the update check from mainApi.
 */
package com.renvibex.repository

import com.renvibex.dto.UpdateCheckResult
import retrofit2.Response

internal suspend fun MainRepository.checkUpdateRequest(): Response<UpdateCheckResult> = mainApi.checkUpdate()
