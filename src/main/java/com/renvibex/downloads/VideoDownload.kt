package com.renvibex.downloads

import kotlinx.serialization.Serializable

// A persisted record of one video download, including the request headers
// and the blocked domains and URLs kept per item.
@Serializable
data class VideoDownload(
    val id: String,
    val title: String,
    val name: String,
    val relativePath: String,
    val url: String = "",
    val mime: String = "video/mp4",
    val headers: Map<String, String> = emptyMap(),
    val blockedDomains: List<String> = emptyList(),
    val blockedUrls: List<String> = emptyList(),
    val state: VideoDownloadState = VideoDownloadState.QUEUED,
    val bytes: Long = 0,
    val total: Long = -1,
    val validator: String? = null,
    val error: String? = null,
    val created: Long = System.currentTimeMillis(),
)
