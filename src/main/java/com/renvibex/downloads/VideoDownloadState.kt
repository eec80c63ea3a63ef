/*
 * Serializable set of states a video download can be in.
 */
package com.renvibex.downloads

import kotlinx.serialization.Serializable

@Serializable
enum class VideoDownloadState {
    QUEUED,
    RUNNING,
    WAITING,
    PAUSED,
    COMPLETE,
    FAILED,
    DELETING,
}
