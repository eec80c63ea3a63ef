/*
 * Shows the device's video downloads and lets the user pause, resume, open or delete each one,
 * with deletions confirmed in a dialog. DownloadsScreen gets the download store, collects its
 * items as Compose state and passes them to DownloadsScreenContent, along with a view model, a
 * coroutine scope and the pending-delete holder. Cards report user actions through callbacks. A
 * delete request sets pendingDelete, which makes the dialog appear, and confirming or dismissing
 * clears it again. runFileOperation runs file work on the IO dispatcher and shows a toast if that
 * work throws.
 */
package com.renvibex.ui.screens.downloads

import android.content.Context
import android.text.format.Formatter
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.downloads.VideoDownload
import com.renvibex.downloads.VideoDownloadState
import com.renvibex.downloads.VideoDownloads
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppScaffold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun DownloadsScreen(
    mainRepository: MainRepository,
    onMovieSelected: (MovieDto) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember calls VideoDownloads.get only on the first composition, so the store reference
    // stays the same across recompositions and the LaunchedEffect key below does not change.
    val downloads = remember { VideoDownloads.get(context) }
    val state = downloads.items.collectAsState()
    // Holds the download waiting for confirmation, and null means no dialog is shown. The content
    // and the confirm button both receive this same holder, so either can set or clear it.
    val pendingDelete = remember { mutableStateOf<VideoDownload?>(null) }
    // The factory runs only when no DownloadsViewModel exists yet for this owner. It is given
    // applicationContext, so the view model keeps the application context rather than the
    // screen's.
    val model: DownloadsViewModel = viewModel {
        DownloadsViewModel(context.applicationContext, mainRepository)
    }

    // Keyed on downloads, so it runs once while this instance stays in composition. The legacy
    // import is moved off the main thread.
    LaunchedEffect(downloads) {
        withContext(Dispatchers.IO) {
            importLegacyDownloads(downloads)
        }
    }

    AppScaffold {
        DownloadsScreenContent(
            innerPadding = it,
            files = state,
            viewModel = model,
            scope = scope,
            context = context,
            store = downloads,
            onMovieSelected = onMovieSelected,
            deleting = pendingDelete,
        )
    }
    // The dialog is composed after the scaffold whenever a download is pending. Dismissing it by
    // tapping outside or by pressing cancel only resets the holder to null and leaves the files
    // alone.
    pendingDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = {
                DownloadsScreenDeleteButton(
                    scope = scope,
                    context = context,
                    store = downloads,
                    item = item,
                    deleting = pendingDelete,
                )
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { CancelLabel() } },
            title = { DeleteDialogTitle() },
            text = { Text("${item.title}\n\nФайл и незавершённая часть будут удалены с устройства.") },
        )
    }
}

/**
 * The action runs in scope on the IO dispatcher. Any Exception it throws is caught in the launched
 * coroutine and shown as a long toast, so the caller is never told about the failure and the
 * coroutine does not crash.
 */
internal fun runFileOperation(
    scope: CoroutineScope,
    context: Context,
    action: suspend () -> Unit,
) {
    scope.launch {
        try {
            withContext(Dispatchers.IO) {
                action()
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Не удалось выполнить операцию с файлом", Toast.LENGTH_LONG)
                .show()
        }
    }
}

@Composable
internal fun VideoFileCard(
    item: VideoDownload,
    firstActionModifier: Modifier,
    onFocus: (Boolean) -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onDelete: () -> Unit,
    onOpen: () -> Unit,
) {
    // This when is used as an expression and has no else branch, so it compiles only while every
    // VideoDownloadState has a label here.
    val status = when (item.state) {
        VideoDownloadState.QUEUED -> "В очереди / ожидание сети"
        VideoDownloadState.RUNNING -> "Скачивается"
        VideoDownloadState.WAITING -> "Ожидание повторной попытки"
        VideoDownloadState.PAUSED -> "Приостановлено"
        VideoDownloadState.COMPLETE -> "Скачано"
        VideoDownloadState.FAILED -> "Ошибка"
        VideoDownloadState.DELETING -> "Удаляется…"
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(item.title, style = MaterialTheme.typography.titleMedium)
            Text(item.name, style = MaterialTheme.typography.bodySmall)
            val context = LocalContext.current
            val size = Formatter.formatShortFileSize(context, item.bytes)
            // Total size and percent are shown only when total is known. For example, 250 bytes of
            // 1000 gives 0.25 × 100 = 25, shown as "25%". coerceIn keeps the value within 0..100
            // if bytes ever exceeds total.
            val total = if (item.total > 0) {
                val p = ((item.bytes.toDouble() / item.total) * 100).toInt().coerceIn(0, 100)
                " / ${Formatter.formatShortFileSize(context, item.total)} · $p%"
            } else ""
            Text("$status · $size$total")
            // Completed items show no bar. When total is known, a determinate bar is shown.
            // Otherwise an indeterminate bar is shown, but only for active states.
            if (item.state != VideoDownloadState.COMPLETE) {
                if (item.total > 0) LinearProgressIndicator(
                    progress = { (item.bytes.toFloat() / item.total).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                ) else if (item.state in VideoDownloads.activeStates) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            }
            if (item.error != null) Text(
                item.error,
                color = MaterialTheme.colorScheme.error,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val active = item.state in VideoDownloads.activeStates
                // Resume is offered only for paused or failed items that still have a non-blank
                // url to download from.
                val resumable =
                    item.state in listOf(
                        VideoDownloadState.PAUSED,
                        VideoDownloadState.FAILED,
                    ) && item.url.isNotBlank()
                // This flag decides where firstActionModifier goes. If there is no pause, resume
                // or open button, the delete button takes it, so the card still has a first
                // action.
                val hasOtherButtons = active || resumable || item.state == VideoDownloadState.COMPLETE
                // onFocus reports whether the button holds focus. Every button on the card gets
                // this reporting, but only actionModifier also carries the caller's
                // firstActionModifier.
                val actionModifier = firstActionModifier.onFocusChanged { onFocus(it.hasFocus) }
                if (active) {
                    Button(
                        onClick = onPause,
                        modifier = actionModifier,
                    ) {
                        PauseLabel()
                    }
                }
                if (resumable) {
                    Button(
                        onClick = onResume,
                        modifier = actionModifier,
                    ) {
                        // Unlike the fixed labels below, the resume label is built from the item
                        // itself.
                        VideoFileCardButtonLabel(item)
                    }
                }
                if (item.state == VideoDownloadState.COMPLETE) {
                    Button(
                        onClick = onOpen,
                        modifier = actionModifier,
                    ) {
                        OpenLabel()
                    }
                }
                // The delete button only carries the first-action modifier when it is the sole button
                OutlinedButton(
                    onClick = onDelete,
                    enabled = item.state != VideoDownloadState.DELETING,
                    modifier = if (hasOtherButtons) {
                        Modifier.onFocusChanged { onFocus(it.hasFocus) }
                    } else {
                        actionModifier
                    },
                ) { DeleteLabel() }
            }
        }
    }
}

/**
 * These fixed-text label composables keep the on-screen strings in one place, where the card and
 * the dialog can share them.
 */
@Composable
private fun CancelLabel() = Text("Отмена")

@Composable
private fun DeleteDialogTitle() = Text("Удалить загрузку?")

@Composable
private fun PauseLabel() = Text("Пауза")

@Composable
private fun OpenLabel() = Text("Открыть")

@Composable
private fun DeleteLabel() = Text("Удалить")
