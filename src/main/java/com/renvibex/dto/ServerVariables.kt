/*
 * Holds configuration sent by a server, decoded with kotlinx.serialization, and derives values
 * from it on demand. Blocking lists merge an ad list that always applies with an extra list that
 * applies only to premium users. Watch and download links get the voice added by
 * Utils.addVoiceToUrl and are then URL-encoded onto an optional base. The class keeps no state
 * beyond its decoded fields.
 */
package com.renvibex.dto

import android.net.Uri
import com.renvibex.Preferences
import com.renvibex.Utils
import java.net.URLEncoder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only main_domain is required; any other key missing from the JSON takes its default.
 */
@Serializable
data class ServerVariables(
    @SerialName("main_domain") val mainDomain: String,
    @SerialName("adver_domain") val adUrl: String? = null,
    @SerialName("timeout") val adTimeout: Int = 30,
    @SerialName("api_ccdn") val detailsAuthKey: String? = null,
    @SerialName("domain_ccdn") val playerUrl: String? = null,
    @SerialName("blocked_domains") val blockedDomains: List<String> = emptyList(),
    @SerialName("blocked_adver") val blockedAdver: List<String> = emptyList(),
    @SerialName("prem_block") val premiumBlockedUrls: List<String> = emptyList(),
    @SerialName("adv_block") val regularBlockedUrls: List<String> = emptyList(),
    @SerialName("watch_link") val watchLinkBase: String? = null,
    @SerialName("download_link") val downloadLinkBase: String? = null,
    @SerialName("pro_link") val rawPremiumLink: String? = null,
    @SerialName("servers") val tvServers: List<TvServer> = emptyList(),
) {
    /**
     * The ad list always applies and premium adds blockedDomains, e.g. [a,b] plus [b,c] gives
     * [a,b,c] after distinct.
     */
    fun videoBlockedDomains(isPremium: Boolean): List<String> {
        return (blockedAdver + if (isPremium) blockedDomains else emptyList()).distinct()
    }

    /**
     * Same merge as videoBlockedDomains, but over URL lists.
     */
    fun videoBlockedUrls(isPremium: Boolean): List<String> {
        return (regularBlockedUrls + if (isPremium) premiumBlockedUrls else emptyList()).distinct()
    }

    /**
     * With exactly one server, the preference is never read; if no listed id matches, the first
     * server wins.
     */
    fun getPreferredTvServer(preferences: Preferences): TvServer? {
        if (tvServers.isEmpty()) return null
        if (tvServers.size == 1) return tvServers.first()
        // The user's choice first, then the fallback servers in order; -1 means no choice
        val expectedServerIds = arrayOf(
            preferences.preferredTvServerId,
            TV_SERVER_ID_BELARUS,
            TV_SERVER_ID_UKRAINE
        )
        for (requiredId in expectedServerIds) {
            if (requiredId != -1) {
                val tvServer = tvServers.firstOrNull { it.id == requiredId }
                if (tvServer != null) return tvServer
            }
        }
        return tvServers.first()
    }

    /**
     * The whole URL is form-encoded, so spaces become '+' and '/' becomes %2F; without a base, it
     * is returned unencoded.
     */
    fun createExternalWatchLink(rawUrl: String, voice: String?): String {
        val urlWithVoice = Utils.addVoiceToUrl(rawUrl, voice)
        return if (watchLinkBase != null) "$watchLinkBase${
            URLEncoder.encode(
                urlWithVoice,
                "UTF-8"
            )
        }" else urlWithVoice
    }

    fun createDownloadLink(rawUrl: String, voice: String?): String {
        val urlWithVoice = Utils.addVoiceToUrl(rawUrl, voice)
        return if (downloadLinkBase != null) "$downloadLinkBase${
            URLEncoder.encode(
                urlWithVoice,
                "UTF-8"
            )
        }" else urlWithVoice
    }

    /**
     * Returns null when no pro link was sent; the builder percent-encodes the appended user_id.
     */
    fun createPremiumLink(userId: Int): String? =
        rawPremiumLink?.let { premiumLink ->
            Uri.parse(premiumLink).buildUpon().apply {
                appendQueryParameter("user_id", userId.toString())
            }.build().toString()
        }

    companion object {
        private const val TV_SERVER_ID_BELARUS = 35
        private const val TV_SERVER_ID_GERMANY = 9
        private const val TV_SERVER_ID_GREEK = 27
        private const val TV_SERVER_ID_POLAND = 7
        private const val TV_SERVER_ID_UKRAINE = 29
    }
}
