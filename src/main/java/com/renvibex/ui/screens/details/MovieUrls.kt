/*
 * Renders a tree of playback choices for a title, where trailers, seasons, episodes, voice tracks
 * and torrent entries appear as stacked buttons, some of which open a nested list below them.
 * MovieUrls walks a list and hands each entry to MovieUrl, which picks a layout by subtype. For
 * expandable entries, MovieUrl calls MovieUrls again on the children inside an indented column.
 * Nothing here plays or stores anything: play, download, delete and playlist requests go out
 * through onMovieAction, torrent links through onTorrentMagnetSelect, and playlist membership is
 * read from isInPlaylist. Open or closed state lives in each expandable entry's own composition
 * slot.
 */
package com.renvibex.ui.screens.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.renvibex.AppViewModel
import com.renvibex.DownloadWorker
import com.renvibex.R
import com.renvibex.dto.MovieInfo
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppWideButton
import kotlinx.coroutines.flow.mapNotNull

private val columnSpace = 8.dp
/**
 * Shared by every nested level. Children sit 8dp apart, and each nested column is placed inside
 * its parent's padded column, so the 32dp start indent adds up: top-level entries start at 0dp,
 * their children at 32dp, and a voice list under an episode under a season at 64dp.
 */
private val levelModifier = Modifier.padding(start = 32.dp)

/**
 * Entry point and recursion target for every level. An empty list yields one disabled placeholder
 * button rather than nothing, so a season or voice with no children still shows a row when opened.
 */
@Composable
fun MovieUrls(
    appViewModel: AppViewModel,
    items: List<MovieUrlItem>,
    onMovieAction: (MovieInfo, DetailsViewModel.MovieInfoAction) -> Unit,
    onTorrentMagnetSelect: (String) -> Unit,
    onExpand: (() -> Unit)?,
    isInPlaylist: (Pair<String, String?>?, String?) -> Boolean,
) {
    if (items.isEmpty()) {
        TextItemButton(text = "Временно недоступно", onClick = {}, enabled = false)
    } else {
        // Only the last item receives onExpand, and nested calls pass the value on unchanged. The
        // callback therefore fires only when the opened entry and each of its ancestors is last in
        // its own list. For seasons [1, 2], opening season 1 calls nothing, opening season 2 calls
        // it, and opening episode 3 of 3 inside season 2 calls it again.
        items.forEachIndexed { index, item ->
            MovieUrl(
                appViewModel,
                item,
                onMovieAction,
                onTorrentMagnetSelect,
                if (index == items.lastIndex) onExpand else null,
                isInPlaylist
            )
        }
    }
}

/**
 * Lays out one entry by its subtype; the only state it keeps is the local expand and info toggles.
 */
@Composable
private fun MovieUrl(
    appViewModel: AppViewModel,
    item: MovieUrlItem,
    onMovieAction: (MovieInfo, DetailsViewModel.MovieInfoAction) -> Unit,
    onTorrentMagnetSelect: (String) -> Unit,
    onExpand: (() -> Unit)?,
    isInPlaylist: (Pair<String, String?>?, String?) -> Boolean,
) {
    when (item) {
        is MovieUrlItem.TrailerButton -> {
            // The label gets a season suffix only when season is set, so name "Trailer" with
            // season 2 reads "Trailer. (Сезон 2)".
            TextItemButton(
                text = item.name + if (item.season == null) "" else ". (Сезон ${item.season})",
                onClick = {
                    onMovieAction(
                        item.movieInfo,
                        DetailsViewModel.MovieInfoAction.PLAY
                    )
                }
            )
        }

        is MovieUrlItem.SeasonButton -> {
            // rememberSaveable keeps the toggle across configuration changes. The list is iterated
            // without keys, so the state belongs to the position in the list rather than to the
            // season number, and it would stay with the slot if items were reordered.
            var expanded by rememberSaveable { mutableStateOf(false) }
            TextItemButton(text = "Сезон №${item.number}", onClick = {
                expanded = !expanded
                if (expanded) {
                    // Called only when a section opens, never when it closes.
                    onExpand?.invoke()
                }
            })
            if (expanded) {
                Column(
                    modifier = levelModifier,
                    verticalArrangement = Arrangement.spacedBy(columnSpace),
                    horizontalAlignment = Alignment.Start
                ) {
                    MovieUrls(
                        appViewModel,
                        item.episodes,
                        onMovieAction,
                        onTorrentMagnetSelect,
                        onExpand,
                        isInPlaylist
                    )
                }
            }
        }

        is MovieUrlItem.BaseEpisodeButton -> {
            // Plain episodes play on click, while episodes with sub items open a voice list
            // instead; both share one row layout.
            var expanded by rememberSaveable { mutableStateOf(false) }
            // Uses plain remember, unlike expanded, so the description closes again after a
            // configuration change.
            var showInfo by remember { mutableStateOf(false) }
            // A long press toggles the description for every episode, including those with no info
            // button. There, a null description shows the fallback text instead.
            AppWideButton(
                onClick = {
                    when (item) {
                        is MovieUrlItem.EpisodeButton -> {
                            onMovieAction(item.movieInfo, DetailsViewModel.MovieInfoAction.PLAY)
                        }

                        is MovieUrlItem.EpisodeButtonWithSubItems -> {
                            expanded = !expanded
                            if (expanded) {
                                onExpand?.invoke()
                            }
                        }
                    }
                },
                onLongClick = {
                    showInfo = !showInfo
                }
            ) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = item.name?.let { "Эпизод №${item.number}: $it" }
                            ?: "Эпизод №${item.number}",
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    item.release?.let {
                        Text(
                            text = it,
                            fontWeight = FontWeight.Normal,
                            style = MaterialTheme.typography.labelMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    // Only a null description is replaced by the fallback; a blank one is printed
                    // as it is.
                    if (showInfo) {
                        Text(item.description ?: "Описание отсутствует")
                    }
                }
                // The info button appears only for a non-blank description; otherwise the long
                // press is the only way to toggle it.
                if (item.description.isNullOrBlank().not()) {
                    AppIconButton(
                        onClick = {
                            showInfo = !showInfo
                        },
                        icon = R.drawable.ic_info,
                        contentDescription = "Показать информацию"
                    )
                }
                if (item.isWatched) {
                    Icon(
                        painter = painterResource(R.drawable.ic_check_circle),
                        contentDescription = "Просмотрено",
                        modifier = Modifier.size(16.dp)
                    )
                }
                // Uses the episode's own image when present; otherwise it builds a placeholder
                // address on the server's main domain. The state flow is collected only in that
                // fallback case. While serverVariables or its mainDomain is null, the request gets
                // null data, so no image loads.
                val defaultEpisodeImageUrl = item.image ?: appViewModel.serverVariables.collectAsState().value?.mainDomain?.let { domain ->
                    "https://$domain/img/none.webp"
                }
                // offset moves the drawn image 12dp right without changing the space it takes in
                // the row.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(defaultEpisodeImageUrl)
                        .build(),
                    contentDescription = "Изображение эпизода",
                    modifier = Modifier
                        .height(64.dp)
                        .offset(x = 12.dp)
                )
            }

            // The type check is repeated so the compiler can smart-cast to reach voices; plain
            // episodes never expand.
            if (expanded && item is MovieUrlItem.EpisodeButtonWithSubItems) {
                Column(
                    modifier = levelModifier,
                    verticalArrangement = Arrangement.spacedBy(columnSpace),
                    horizontalAlignment = Alignment.Start
                ) {
                    MovieUrls(
                        appViewModel,
                        item.voices,
                        onMovieAction,
                        onTorrentMagnetSelect,
                        onExpand,
                        isInPlaylist
                    )
                }
            }
        }

        is MovieUrlItem.VoiceButton -> {
            // Max intrinsic height lets the download button, which fills the row height, match the
            // voice button when their natural heights differ.
            Row(
                modifier = Modifier.height(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A null voice gets a fallback label; the button still plays the same movieInfo.
                TextItemButton(
                    text = item.voice ?: "Выбрать в процессе",
                    onClick = {
                        onMovieAction(item.movieInfo, DetailsViewModel.MovieInfoAction.PLAY)
                    },
                    modifier = Modifier.Companion.weight(1f),
                )
                // Only a web-view item is offered: the playlist plays its entries back as web pages.
                if (item.movieInfo.isWebView) {
                    PlaylistButton(item.movieInfo, isInPlaylist, onMovieAction)
                }
                // UNAVAILABLE hides the download button entirely. Otherwise a click maps state to
                // action: DOWNLOADED sends DELETE, IN_PROGRESS sends CANCEL_DOWNLOAD, and anything
                // else sends DOWNLOAD.
                if (item.downloadState != MovieUrlItem.VoiceButton.DownloadVoiceState.UNAVAILABLE) {
                    AppWideButton(
                        {
                            onMovieAction(item.movieInfo, when (item.downloadState) {
                                MovieUrlItem.VoiceButton.DownloadVoiceState.DOWNLOADED -> DetailsViewModel.MovieInfoAction.DELETE
                                MovieUrlItem.VoiceButton.DownloadVoiceState.IN_PROGRESS -> DetailsViewModel.MovieInfoAction.CANCEL_DOWNLOAD
                                else -> DetailsViewModel.MovieInfoAction.DOWNLOAD
                            })
                        },
                        modifier = Modifier.fillMaxHeight()
                    ) {
                        when (item.downloadState) {
                            MovieUrlItem.VoiceButton.DownloadVoiceState.AVAILABLE -> {
                                Text("Скачать")
                            }
                            MovieUrlItem.VoiceButton.DownloadVoiceState.IN_PROGRESS -> {
                                // Filters the shared progress stream for pairs whose first value
                                // equals the file name held in pathAndFileName's second value,
                                // then shows that pair's second value divided by ten. Until a
                                // match arrives, the initial -1 shows "--". For example, a value
                                // of 537 reads "Загрузка (53.7%)". With a null pathAndFileName,
                                // only a pair whose first value is null would match.
                                Text("Загрузка (${DownloadWorker.downloadingProgress.mapNotNull { if (it.first == item.pathAndFileName?.second) it.second else null }.collectAsState(-1).value.let { if (it < 0) "--" else "${it/10f}" }}%)")
                            }
                            MovieUrlItem.VoiceButton.DownloadVoiceState.DOWNLOADED -> {
                                Text("Удалить")
                            }
                            else -> {
                                // The guard around this button keeps UNAVAILABLE out, so only a
                                // state other than the three handled above lands here.
                                throw IllegalStateException()
                            }
                        }
                    }
                }
            }
        }

        is MovieUrlItem.VoiceButtonWithSubItems -> {
            // With a movieInfo, a play button appears. With seasons, a second button carrying the
            // same label toggles them. With neither, the entry renders nothing.
            item.movieInfo?.let {
                TextItemButton(text = item.voice, onClick = {
                    onMovieAction(it, DetailsViewModel.MovieInfoAction.PLAY)
                })
            }
            if (item.seasons.isNotEmpty()) {
                var expanded by rememberSaveable { mutableStateOf(false) }
                TextItemButton(text = item.voice, onClick = {
                    expanded = !expanded
                    if (expanded) {
                        onExpand?.invoke()
                    }
                })
                if (expanded) {
                    Column(
                        modifier = levelModifier,
                        verticalArrangement = Arrangement.spacedBy(columnSpace),
                        horizontalAlignment = Alignment.Start
                    ) {
                        MovieUrls(
                            appViewModel,
                            item.seasons,
                            onMovieAction,
                            onTorrentMagnetSelect,
                            onExpand,
                            isInPlaylist
                        )
                    }
                }
            }
        }

        is MovieUrlItem.TorrentButton -> {
            // Torrent rows bypass onMovieAction and send only the link.
            AppWideButton({ onTorrentMagnetSelect(item.link) }) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A missing name is shown as a fixed fallback label so the row is never empty.
                    Text(
                        text = item.name ?: "Без имени",
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Each optional detail gets its own single line and is skipped when null.
                    item.format?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    item.video?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    item.audio?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    item.size?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // The downloaded badge is drawn only when the flag is set and does not change what
                // a click does.
                if (item.downloaded) {
                    Icon(
                        painter = painterResource(R.drawable.ic_downloads),
                        contentDescription = "Скачено",
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}

/**
 * Adds the item to the playlist, or removes it when it is already there.
 */
@Composable
private fun PlaylistButton(
    movieInfo: MovieInfo,
    isInPlaylist: (Pair<String, String?>?, String?) -> Boolean,
    onMovieAction: (MovieInfo, DetailsViewModel.MovieInfoAction) -> Unit,
) {
    // Builds the lookup key from the season paired with the episode (the episode may be null), or
    // null when there is no season; the voice is passed separately. It is evaluated on each
    // recomposition, so the icon and the action follow whatever isInPlaylist returns at that
    // moment.
    val inPlaylist = isInPlaylist(movieInfo.season?.let { it to movieInfo.episode }, movieInfo.voice)
    AppIconButton(
        onClick = {
            onMovieAction(movieInfo, if (inPlaylist) DetailsViewModel.MovieInfoAction.REMOVE_FROM_PLAYLIST else DetailsViewModel.MovieInfoAction.ADD_TO_PLAYLIST)
        },
        icon = if (inPlaylist) R.drawable.ic_check else R.drawable.ic_playlist,
        contentDescription = if (inPlaylist) "Удалить из плейлиста" else "Добавить в плейлист"
    )
}

/**
 * Single-line label button used for trailers, seasons, voices and the empty placeholder. The text
 * takes all remaining width and long text is cut with an ellipsis.
 */
@Composable
private fun TextItemButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    AppWideButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        Text(
            text = text,
            modifier = Modifier.weight(1f).padding(vertical = 12.dp),
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
