/*
 * Holds player settings read from JSON whose snake_case keys map to these properties, and builds
 * external links by appending a URL-encoded address, first passed through Utils.addVoiceToUrl, to
 * a stored base.
 */
package com.renvibex.dto

import com.renvibex.Utils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.URLEncoder

@Serializable
data class PlayerInfo(
    @SerialName("adver_domain")
    val adUrl: String,
    @SerialName("timeout")
    val adTimeout: Int,
    @SerialName("api_ccdn")
    val detailsAuthKey: String,
    @SerialName("domain_ccdn")
    val playerUrl: String,
    @SerialName("blocked_domains")
    val blockedDomains: List<String>,
    @SerialName("watch_link")
    val watchLinkBase: String,
    @SerialName("download_link")
    val downloadLinkBase: String,
) {
    fun createExternalWatchLink(rawUrl: String, voice: String?): String {
        // URLEncoder form-encodes the whole address into one value, so "/" becomes "%2F" and
        // spaces become "+".
        return watchLinkBase + URLEncoder.encode(Utils.addVoiceToUrl(rawUrl, voice), "UTF-8")
    }

    fun createDownloadLink(rawUrl: String, voice: String?): String {
        return downloadLinkBase + URLEncoder.encode(Utils.addVoiceToUrl(rawUrl, voice), "UTF-8")
    }
}
