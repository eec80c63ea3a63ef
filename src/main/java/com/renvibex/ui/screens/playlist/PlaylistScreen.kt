/*
 * Shows a reorderable playlist as a lazy list in which each row has a drag handle, a card that
 * opens the movie or starts playback from that row, and a delete button. PlaylistViewModel
 * supplies the order (idsInOrder) and the contents (the items map). Moves go through
 * changeIdPosition and are saved with saveIdPositions. Pointer drags build up dragOffset, and an
 * effect keyed on that offset swaps the row once it passes half a row. A single clearItemId state
 * drives the confirmation dialog: -1 means closed, Int.MAX_VALUE means clear everything, and any
 * other value above zero is an item id to remove.
 */
package com.renvibex.ui.screens.playlist

import android.widget.Toast
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.AppViewModel
import com.renvibex.R
import com.renvibex.dto.MovieDto
import com.renvibex.dto.MovieInfo
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTopBar
import kotlin.math.abs
import kotlin.math.sign
import kotlin.math.withSign
import kotlinx.coroutines.launch

@Composable
fun PlaylistScreen(
  appViewModel: AppViewModel,
  mainRepository: MainRepository,
  onPlay: (List<PlayerPlaylistItem>, Int) -> Unit,
  onMovieSelected: (MovieDto) -> Unit,
) {
  val context = LocalContext.current
  val viewModel = viewModel { PlaylistViewModel(context, mainRepository) }
  // -1 keeps the dialog closed and Int.MAX_VALUE asks to clear the whole playlist; the dialog
  // below opens only while the value is above zero.
  var clearItemId by remember { mutableIntStateOf(-1) }
  val isOnline by appViewModel.isOnline.collectAsState()
  // Holds the id of the row being dragged, or -1 when no drag is active; only the matching row
  // gets the translated, raised modifier.
  var dragId by remember {
    mutableIntStateOf(-1)
  }
  // Vertical pixel offset of the dragged row from its current slot; after each swap it is reduced
  // by one row step, so it stays small.
  var dragOffset by remember {
    mutableFloatStateOf(0f)
  }
  // The dragged row's height, captured at drag start, because the effect below runs outside the
  // row and cannot read that row's own height state.
  var dragHeightPx by remember {
    mutableIntStateOf(0)
  }
  val density = LocalDensity.current
  val coroutineScope = rememberCoroutineScope()
  val listState = rememberLazyListState()
  val itemPadding = 8.dp
  AppScaffold { contentPadding ->
    LazyColumn(
      modifier = Modifier.fillMaxSize(),
      state = listState,
      contentPadding = contentPadding,
      verticalArrangement = Arrangement.spacedBy(itemPadding),
    ) {
      item { AppTopBar(title = "Плейлист") { AppIconButton(onClick = { clearItemId = Int.MAX_VALUE }, icon = R.drawable.ic_trash, contentDescription = "Очистить плейлист") } }
      // Rows are keyed by id, so each row's remembered focus, height and requesters move with the
      // item when the order changes.
      items(viewModel.idsInOrder, key = { it }) { id ->
        val item = viewModel.items[id] ?: return@items
        var isFocused by remember { mutableStateOf(false) }
        // Last measured pixel height of this row, kept current by onSizeChanged and used for
        // keyboard scrolling and as the drag step.
        var height by remember { mutableIntStateOf(0) }
        val itemFocusRequester = remember { FocusRequester() }
        val dragFocusRequester = remember { FocusRequester() }
        val deleteFocusRequester = remember { FocusRequester() }
        val mediumShape = MaterialTheme.shapes.medium
        // The dragged item follows the pointer and is drawn raised above the others
        val modifier = if (dragId == id) {
          Modifier
            .graphicsLayer { translationY = dragOffset }
            .graphicsLayer {
              shadowElevation = with(density) { 8.dp.toPx() }
              shape = mediumShape
              clip = true
            }
        } else {
          Modifier
        }
        Row(
          modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { height = it.height },
          verticalAlignment = Alignment.CenterVertically,
        ) {
          IconButton(
            onClick = {},
            modifier = Modifier
              .focusRequester(dragFocusRequester)
              .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Up maps to -1 and Down to +1; any other key is returned unconsumed so normal
                // focus movement still works.
                val sign = when (event.key) {
                  Key.DirectionUp -> -1
                  Key.DirectionDown -> 1
                  else -> return@onKeyEvent false
                }
                // The order is saved and the list scrolled only when the move succeeded. Scrolling
                // by one row plus its spacing keeps the focused handle in view. Example: a 120 px
                // row with 8 dp spacing at density 2 scrolls 120 + 16 = 136 px.
                if (viewModel.changeIdPosition(
                    id = id,
                    offset = sign
                  )
                ) {
                  viewModel.saveIdPositions()
                  val scroll = height + with(density) { itemPadding.toPx() }
                  coroutineScope.launch { listState.scrollBy(scroll * sign) }
                }
                // Up and Down are consumed even when the move is refused, so focus stays on the
                // handle at the ends of the list.
                true
              }
              .pointerInput(Unit) {
                // Shared by drag end and cancel, so the order is saved once per gesture rather
                // than after every swap, and the raised look is cleared.
                val end: () -> Unit = {
                  dragId = -1
                  dragOffset = 0f
                  viewModel.saveIdPositions()
                }
                detectDragGestures(
                  onDragStart = {
                    dragId = id
                    dragHeightPx = height
                  },
                  onDragEnd = end,
                  onDragCancel = end,
                ) { change, dragAmount ->
                  change.consume()
                  // Only the vertical part of the drag is used, because rows move only up and
                  // down.
                  dragOffset += dragAmount.y
                }
              },
          ) { Text("≡") }
          Card(
            onClick = {
              if (isOnline) {
                onMovieSelected(item.movie)
              } else {
                Toast.makeText(context, "Нет подключения к интернету", Toast.LENGTH_SHORT).show()
              }
            },
            modifier = Modifier
              .weight(1f)
              .focusRequester(itemFocusRequester)
              .onFocusChanged { isFocused = it.hasFocus }
              .onKeyEvent {
                // Left and Right move focus between the handle, the card and the delete button, so
                // the row can be used with a remote or keyboard.
                when (it.key) {
                  Key.DirectionLeft -> {
                    dragFocusRequester.requestFocus()
                    true
                  }

                  Key.DirectionRight -> {
                    deleteFocusRequester.requestFocus()
                    true
                  }

                  else -> false
                }
              },
          ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
              Text(
                text = "${item.item.voice} ${item.item.season}:${item.item.episode}",
                modifier = Modifier.weight(1f),
                maxLines = if (isFocused) Int.MAX_VALUE else 1,
              )
              // Builds the whole playlist in its current order and passes this row's position, so
              // playback starts here and can go on to the following items.
              TextButton(onClick = {
                var index = 0
                onPlay(viewModel.idsInOrder.mapIndexed { mapIndex, itId ->
                  if (index == 0 && id == itId) {
                    index = mapIndex
                  }
                  // Depends on every id in idsInOrder having an entry in items.
                  val data = viewModel.items[itId]!!
                  PlayerPlaylistItem.PlayerPlaylistMovieItem(movieInfo = MovieInfo(data.item.url, MovieInfo.UrlType.WEB_VIEW, data.item.voice, data.item.season, data.item.episode), movie = data.movie)
                }, index)
              }) { Text("▶") }
            }
          }
          IconButton(
            onClick = { clearItemId = id },
            modifier = Modifier
              .focusRequester(deleteFocusRequester)
              .onKeyEvent {
                when (it.key) {
                  Key.DirectionLeft -> {
                    itemFocusRequester.requestFocus()
                    true
                  }

                  else -> false
                }
              },
          ) { Icon(painter = painterResource(R.drawable.ic_trash), contentDescription = "Удалить") }
        }
      }
    }

    // Runs each time the offset changes. Example: a 100 px row plus 16 px spacing gives a 116 px
    // step and a 58 px threshold. An offset of 70 moves the row down one slot, and the offset
    // becomes 70 − 116 = −46, so the row stays under the finger in its new slot.
    LaunchedEffect(dragOffset) {
      val itemSize = dragHeightPx + with(density) { itemPadding.toPx() }
      val threshold = itemSize / 2
      if (abs(dragOffset) > threshold) {
        val movingDirection = sign(dragOffset).toInt()
        if (viewModel.changeIdPosition(
            id = dragId,
            offset = movingDirection
          )
        ) {
          // The offset is reduced only when the move succeeded; at an end of the list it keeps
          // growing with the pointer.
          dragOffset -= itemSize.withSign(movingDirection)
        }
      }
    }
  }
  if (clearItemId > 0) {
    val clearFull = clearItemId == Int.MAX_VALUE
    // Confirming either clears the playlist or removes the single id. Confirming or cancelling
    // both reset clearItemId to -1, which closes the dialog.
    ClearDialog(clearFull) { isConfirm ->
      if (isConfirm) {
        if (clearFull) {
          viewModel.clearAll()
        } else {
          viewModel.remove(clearItemId)
        }
      }
      clearItemId = -1
    }
  }
}

/**
 * Shows a confirmation dialog whose wording depends on clearFull. Dismissing the dialog or
 * pressing Cancel reports false, and the confirm button reports true.
 */
@Composable
fun ClearDialog(
  clearFull: Boolean,
  onClose: (clear: Boolean) -> Unit
) {
  val firstFocusRequester = remember { FocusRequester() }
  AlertDialog(
    onDismissRequest = { onClose(false) },
    confirmButton = {
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        TextButton(onClick = { onClose(false) }) { CancelButtonText() }
        TextButton(onClick = { onClose(true) }, modifier = Modifier.focusRequester(firstFocusRequester)) { Text(if (clearFull) "Очистить" else "Удалить") }
      }
    },
    title = { Text(text = if (clearFull) "Очистить плейлист" else "Удалить фильм") },
    text = { Text(text = if (clearFull) "Вы действительно хотите безвозвратно очистить весь плейлист?" else "Вы действительно хотите удалить этот фильм из плейлиста?") },
  )
  // Puts focus on the confirm button when the dialog first appears, so keyboard or remote users
  // start on it.
  LaunchedEffect(Unit) { firstFocusRequester.requestFocus() }
}

/**
 * The Cancel label, kept as a separate composable.
 */
@Composable
fun CancelButtonText() {
  Text("Отмена")
}
