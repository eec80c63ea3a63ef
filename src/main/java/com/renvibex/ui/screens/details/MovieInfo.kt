/*
 * Bundles a url with a nullable voice and a nullable seasonAndEpisode string pair, plus four
 * action kinds.
 */
package com.renvibex.ui.screens.details

import kotlin.Pair

data class MovieInfo(
    val url: String,
    val voice: String?,
    val seasonAndEpisode: Pair<String, String>?
) {
    enum class MovieInfoAction { PLAY, DOWNLOAD, CANCEL_DOWNLOAD, DELETE }
}
