/*
 * Holds the response of an update check; Moshi generates its JSON adapter.
 */
package com.renvibex.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateCheckResult(val version: Int, val changelog: String?, val url: String)
