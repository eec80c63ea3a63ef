/*
 * Snapshot of a transfer: bytes done, total, optional validator and MIME type.
 */
package com.renvibex.downloads

internal data class VideoTransferProgress(
    val bytes: Long,
    val total: Long,
    val validator: String?,
    val mime: String
)
