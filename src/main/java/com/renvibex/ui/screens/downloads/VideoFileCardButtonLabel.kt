/*
 * Picks the resume button text from the download's state. FAILED gets the retry label, and every
 * other state gets the continue label.
 */
package com.renvibex.ui.screens.downloads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.renvibex.downloads.VideoDownload
import com.renvibex.downloads.VideoDownloadState

@Composable
internal fun RowScope.VideoFileCardButtonLabel(
    item: VideoDownload
) {
    val isFailed: Boolean = item.state == VideoDownloadState.FAILED
    val label: String = (if (isFailed) "Повторить" else "Продолжить")
    Text(
        text = label
    )
}
