/*
 * Renders one downloaded video as a grid card, reading the current list from shared state and
 * wiring the card's actions to the download store.
 */
package com.renvibex.ui.screens.downloads

import android.content.ActivityNotFoundException
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.renvibex.downloads.VideoDownload
import com.renvibex.downloads.VideoDownloads
import kotlinx.coroutines.CoroutineScope

/**
 * Used as a lazy grid item content lambda. Delete only stores the item in deleting; nothing is
 * removed here.
 */
internal class DownloadsItemContent(
    private val firstFocus: FocusRequester,
    private val updateFocus: (Int, Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val store: VideoDownloads,
    private val files: State<List<VideoDownload>>,
    private val deleting: MutableState<VideoDownload?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within files.value, which is read again on each recomposition.
        val download = files.value[index]
        // Only card 0 gets firstFocus, and a card reports focus slot index+2, so card 0 reports
        // slot 2. Pause and resume go through runFileOperation on the constructor's scope, not the
        // grid item scope. Open shows one long toast when no activity can handle the file and a
        // different one for any other exception.
        VideoFileCard(item = download, firstActionModifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier, onFocus = { updateFocus(index + 2, it) }, onPause = { runFileOperation(this.scope, context) { store.pause(download.id) } }, onResume = { runFileOperation(this.scope, context) { store.resume(download.id) } }, onDelete = { deleting.value = download }, onOpen = { try { store.open(context, download) } catch (e: ActivityNotFoundException) { Toast.makeText(context, "Установите внешний видеоплеер, например VLC", Toast.LENGTH_LONG).show() } catch (e: Exception) { Toast.makeText(context, "Файл недоступен на устройстве", Toast.LENGTH_LONG).show() } })
    }
}
