/*
 * Describes a playable source and resolves it to a URL based on its type. Raw URLs pass through
 * unchanged, quality sources are looked up through the repository on the IO dispatcher, and
 * web-view sources get player query parameters added.
 */
package com.renvibex.dto

import android.net.Uri
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class MovieInfo(
    val baseUrl: String,
    val urlType: UrlType,
    val voice: String? = null,
    val season: String? = null,
    val episode: String? = null,
    val trailerName: String? = null,
    val customName: String? = null
) {
    enum class UrlType { RAW, QUALITIES, WEB_VIEW }
    /**
     * Computed once at construction from urlType.
     */
    val isWebView = urlType == UrlType.WEB_VIEW

    suspend fun getRealUrl(mainRepository: MainRepository): String? {
        return when (urlType) {
            UrlType.RAW -> baseUrl
            // Yields null when the repository returns no qualities.
            UrlType.QUALITIES -> {
                withContext(Dispatchers.IO) {
                    mainRepository.getPlayerQualities(baseUrl)?.master
                }
            }
            UrlType.WEB_VIEW -> getWebViewUrl()
        }
    }
    
    /**
     * Parameters are appended, not replaced, so ones already in baseUrl repeat.
     */
    fun getWebViewUrl(): String {
        val uri = Uri.parse(baseUrl)
        val uriBuilder = uri.buildUpon()
        uriBuilder.appendQueryParameter("autoplay", "1")
        uriBuilder.appendQueryParameter("episodesOpen", "false")
        uriBuilder.appendQueryParameter("sharing", "false")
        if (voice != null) uriBuilder.appendQueryParameter("oneSound", voice)
        
        return uriBuilder.build().toString()
    }

    companion object {
        fun fromTorrent(name: String, hash: String, fileIndex: Int): MovieInfo {
            return MovieInfo(
                baseUrl = "torrent://$hash?file=$fileIndex",
                urlType = UrlType.RAW,
                customName = name
            )
        }
    }
}
