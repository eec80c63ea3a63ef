/*
 * Confirmation button that deletes one download. It clears the shared `deleting` state and hands
 * `store.delete(item.id)` to `downloadsScreenOperationBlock` to run in `scope`.
 */
package com.renvibex.ui.screens.downloads

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renvibex.downloads.VideoDownload
import com.renvibex.downloads.VideoDownloads
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun DownloadsScreenDeleteButton(
    scope: CoroutineScope,
    context: Context,
    store: VideoDownloads,
    item: VideoDownload,
    deleting: MutableState<VideoDownload?>
) {
    TextButton(
        onClick = {
            // Close the confirmation first, then remove the file in the background
            deleting.value = null
            downloadsScreenOperationBlock(scope, context) {
                // This runs in a launched coroutine after `onClick` has returned, so any failure
                // surfaces in `scope`, not in the click handler.
                store.delete(item.id)
            }
        }
    ) {
        Text("Удалить")
    }
}
