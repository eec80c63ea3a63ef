/*
 * Shows the files inside the torrent behind a magnet link and lets the user pick which to download
 * or play one at once. The screen builds a TorrentMagnetViewModel for the link and holds the
 * torrent client while it is shown. It re-requests the file list whenever the client status or the
 * metadata changes. Once metadata exists, it lists each file with a checkbox that feeds the
 * ViewModel's selection. Tapping a file opens it in an external viewer or passes a one-item
 * playlist to onPlay, depending on a preference.
 */
package com.renvibex.ui.screens.torrentfileselect

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.R
import com.renvibex.TorrentService
import com.renvibex.Utils
import com.renvibex.dto.MovieInfo
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.TorrentMetadata
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTopBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.libtorrent4j.FileStorage
import org.libtorrent4j.TorrentInfo

/**
 * Hold key passed to both startTorrentClient and unholdTorrentClient, so the hold taken on entry
 * is the one released on leave.
 */
private const val lockId = "magnet_screen"

/**
 * Root of the screen; link is the magnet link whose files are listed, and onPlay receives a
 * playlist plus the index to start from.
 */
@Composable
fun TorrentMagnetScreen(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    link: String,
    onPlay: (List<PlayerPlaylistItem>, Int) -> Unit
) {
    // The factory only runs when no ViewModel exists yet for this owner, so later recompositions
    // reuse the instance built with the first link.
    val viewModel: TorrentMagnetViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                TorrentMagnetViewModel(appViewModel, mainRepository, link)
            }
        }
    )
    // Null until the ViewModel has the torrent's metadata; the trash button, the file rows and the
    // footer all appear only when it is non-null.
    val metadata = viewModel.metadata

    AppScaffold { paddingValues ->
        val state = mainRepository.torrentClientStatus.collectAsState()

        val context = LocalContext.current
        // Remembered so one Preferences instance serves every recomposition of this scaffold.
        val preferences = remember {
            Preferences(context)
        }

        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = paddingValues,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    AppTopBar("Выбор файлов") {
                        // Deletion is offered only once metadata exists; without metadata, the
                        // dispose handler below does the cleanup instead.
                        if (metadata != null) {
                            val onBackPressedDispatcher =
                                LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

                            AppIconButton(
                                onClick = {
                                    viewModel.delete {
                                        // Runs as the delete callback, so the screen is left only
                                        // after the ViewModel reports the deletion done.
                                        onBackPressedDispatcher?.onBackPressed()
                                    }

                                },
                                icon = R.drawable.ic_trash,
                                contentDescription = "Удалить контент",
                            )
                        }
                    }
                }

                item {
                    TorrentMagnetSummary(
                        magnetUri = metadata,
                        preferences = preferences,
                        viewModel = viewModel,
                        state = state
                    )
                }

                metadata?.let {
                    // File names, sizes and paths all come from this parsed TorrentInfo; the same
                    // instance and its FileStorage are handed to the footer.
                    val torrentInfo = TorrentInfo(metadata.metadata)
                    val fs = torrentInfo.files()
                    val numFiles = fs.numFiles()

                    // One row per file index, from 0 to numFiles - 1, in the torrent's own file
                    // order.
                    items(
                        count = numFiles
                    ) { fileIndex ->
                        val filePath = fs.filePath(fileIndex)
                        val fileSize = fs.fileSize(fileIndex)

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(IntrinsicSize.Max),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Scope tied to this row's composition, used for the background write
                            // after an external launch.
                            val coroutineScope = rememberCoroutineScope()

                            Column(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .weight(1f)
                                    .clickable {
                                        // With no selected movie, a tap does nothing, because both
                                        // branches below need the movie.
                                        val movie =
                                            appViewModel.selectedMovie.value
                                                ?: return@clickable

                                        // External branch: the file is looked up under the
                                        // torrents directory at the path the torrent gives it, and
                                        // handed to another app.
                                        if (preferences.torrentExternalPlayer) {
                                            val directory =
                                                TorrentService.getTorrentsDir(context)
                                            val file: File = File(directory, filePath)

                                            // A content URI is used instead of a file path, and
                                            // the read-permission flag below lets the receiving
                                            // app open it.
                                            val uri: Uri = FileProvider.getUriForFile(
                                                context,
                                                "com.renvibex.provider",
                                                file
                                            )
                                            val intent = Intent(
                                                Intent.ACTION_VIEW
                                            ).apply {
                                                setData(uri)
                                                setDataAndType(uri, "video/*")
                                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                            }
                                            context.startActivity(intent)

                                            // The watched mark is written on the IO dispatcher so
                                            // the click handler does not block; null is passed as
                                            // the second argument.
                                            coroutineScope.launch(Dispatchers.IO) {
                                                mainRepository.markAsWatched(movie.id, null)
                                            }
                                        } else {
                                            // Internal branch: the player addresses the file by
                                            // the link's hash plus the file index, so a link with
                                            // no hash makes the tap do nothing.
                                            val magnetLink = Utils.hashFromMagnetLink(link)
                                                ?: return@clickable
                                            val info = MovieInfo.fromTorrent(
                                                name = fs.fileName(fileIndex),
                                                hash = magnetLink,
                                                fileIndex = fileIndex
                                            )

                                            // A one-item playlist starting at index 0.
                                            onPlay(
                                                listOf(
                                                    PlayerPlaylistItem.PlayerPlaylistMovieItem(
                                                        info,
                                                        movie
                                                    )
                                                ),
                                                0
                                            )
                                        }
                                    },
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    fs.fileName(fileIndex),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                Text(
                                    text = "Размер: ${Utils.formatBytes(fileSize)}",
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }

                            // The checkbox state is read from the ViewModel's selection set, and
                            // toggling writes it back through toggleFileToDownload.
                            val selected = viewModel.selectedFiles.contains(fileIndex)
                            Checkbox(
                                checked = selected,
                                onCheckedChange = {
                                    viewModel.toggleFileToDownload(fileIndex, it)
                                }
                            )
                        }

                        HorizontalDivider()
                    }

                    // Footer comes after all file rows and reuses the parsed torrent so sizes
                    // match the list.
                    item {
                        TorrentMagnetFooter(
                            viewModel = viewModel,
                            info = torrentInfo,
                            numFiles = numFiles,
                            fs = fs,
                            preferences = preferences,
                            state = state
                        )
                    }
                }
            }
        }

        // Restarts whenever the client status or the metadata changes; each run checks once
        // whether a new file-list request is needed.
        LaunchedEffect(
            state.value,
            metadata
        ) {
            observeTorrentState(
                magnetUri = metadata,
                viewModel = viewModel,
                state = state
            )
        }

        // Keep the torrent client running while this screen is shown; drop the
        // torrent on leave if its metadata never arrived.
        DisposableEffect(Unit) {
            // The screen's hold on the client is taken once, on entering composition.
            mainRepository.startTorrentClient(lockId)

            onDispose {
                mainRepository.unholdTorrentClient(lockId)
                if (viewModel.metadata == null) {
                    viewModel.delete()
                }
            }
        }
    }
}

/**
 * The line above the file list: why no files are shown yet, or the torrent's name.
 */
@Composable
fun TorrentMagnetSummary(
    magnetUri: TorrentMetadata?,
    preferences: Preferences,
    viewModel: TorrentMagnetViewModel,
    state: State<Pair<Boolean, Boolean>>,
) {
    // The first matching case wins. For example, with no metadata, the switch on and a status of
    // (false, false), the starting message is shown even while a request is loading. The loading
    // message needs the status to be exactly (true, false).
    val text = when {
        magnetUri != null -> TorrentInfo(magnetUri.metadata).name()
        !preferences.torrentMainSwitchEnabled -> "Торрент-клиент запрещён! Разрешите его в настройках"
        state.value != (true to false) -> "Запуск торрент-клиента…"
        viewModel.loading -> "Получение списка файлов…"
        else -> "Не удалось получить список файлов"
    }
    Text(text, style = MaterialTheme.typography.titleMedium)
}

/**
 * The line under the file list: the chosen files and their size, then the share of pieces on disk
 * and the peers once the client reports this torrent.
 */
@Composable
fun TorrentMagnetFooter(
    viewModel: TorrentMagnetViewModel,
    info: TorrentInfo,
    numFiles: Int,
    fs: FileStorage,
    preferences: Preferences,
    state: State<Pair<Boolean, Boolean>>,
) {
    // Indices at or above numFiles are skipped so fileSize is never asked for a file the torrent
    // lacks. For example, selecting files 0 and 2 with sizes 100 and 300 bytes gives 400.
    val size = viewModel.selectedFiles.filter { it < numFiles }.sumOf { fs.fileSize(it) }
    // Unpacks the ViewModel's status into counters indexed 0 to 2 and a per-piece list of
    // booleans.
    val (status, pieces) = viewModel.torrentStatus
    Column {
        Text("Выбрано файлов: ${viewModel.selectedFiles.size} из $numFiles (${Utils.formatBytes(size)})")
        // An empty piece list hides the line, so the percentage never divides by zero.
        if (pieces.isNotEmpty() && state.value.first) {
            // Integer percent of true pieces. For example, 3 of 4 gives 75, and 1 of 3 gives 33
            // because the remainder is dropped.
            Text("Загружено: ${pieces.count { it } * 100 / pieces.size}% · Пдк: ${status[0]} С: ${status[1]} П: ${status[2]}")
        }
    }
}

/**
 * Asks again for the file list when the client has come up after a request that it could not
 * answer (a stopped client answers null at once).
 */
fun observeTorrentState(
    magnetUri: TorrentMetadata?,
    viewModel: TorrentMagnetViewModel,
    state: State<Pair<Boolean, Boolean>>,
) {
    // All three must hold: no metadata, no request in flight, and status exactly (true, false).
    // Because the LaunchedEffect is keyed on the status, the change to (true, false) triggers this
    // retry once.
    if (magnetUri == null && !viewModel.loading && state.value == (true to false)) {
        viewModel.requestMagnet()
    }
}
