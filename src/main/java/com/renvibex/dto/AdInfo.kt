/*
 * Holds an ad domain, mapped from JSON key adver_domain, plus timeout.
 */
package com.renvibex.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdInfo(

    @Json(name = "adver_domain")
    val url: String,

    val timeout: Int
)
