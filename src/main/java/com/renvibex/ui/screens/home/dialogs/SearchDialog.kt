/*
 * Shows a search dialog: a text field, a voice-input button, a search button and a list of past
 * queries taken from getSearchHistory(5). Typed text and recognized speech both flow into a local
 * search state. Submitting writes the trimmed query to the view model, selects tab 0, closes the
 * dialog and calls refreshAllTabs(true). Picking a history entry sets the query as stored and
 * calls refreshAllTabs() with no argument. One SpeechRecognizer lives as long as the input row
 * stays composed and is released when it leaves, while the two list composables draw entries as
 * cards that get a border while focused.
 */
package com.renvibex.ui.screens.home.dialogs

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.renvibex.R
import com.renvibex.dto.HistoryDto
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppTextFieldSearch
import com.renvibex.ui.components.rememberExtendedPermissionState
import com.renvibex.ui.screens.home.AppRecognitionListener
import com.renvibex.ui.screens.home.HomeViewModel

@Composable
fun SearchDialog(
    modifier: Modifier,
    viewModel: HomeViewModel,
    focusRequester: FocusRequester,
    closeDialog: () -> Unit
) {
    // The flow is collected with emptyList() as its first value, so the history block stays hidden
    // until the first real emission arrives.
    val history by viewModel.getSearchHistory(5).collectAsState(emptyList())
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Seeded once from viewModel.search; remember has no key, so later changes to the view
            // model's value do not reach this state while the dialog stays composed.
            val search = remember { mutableStateOf(viewModel.search.value) }
            // Holds text plus cursor position; the cursor starts at the end of the text, so
            // reopening with "cats" gives TextRange(4).
            val textFieldValue = remember {
                mutableStateOf(
                    TextFieldValue(
                        text = search.value,
                        selection = TextRange(search.value.length)
                    )
                )
            }
            // Copies every text edit from the field into search, the single value that the buttons
            // and the speech listener read or write.
            LaunchedEffect(textFieldValue.value.text) { search.value = textFieldValue.value.text }
            // Runs when search changes from outside the field, such as from speech. The inequality
            // check stops it from replacing a value the user just typed, which would throw away
            // their cursor or selection. If speech sets "news", the field becomes "news" with the
            // cursor at 4.
            LaunchedEffect(search.value) {
                if (textFieldValue.value.text != search.value) {
                    textFieldValue.value =
                        TextFieldValue(text = search.value, selection = TextRange(search.value.length))
                }
            }
            // Handed to the listener below; it picks the placeholder, the mic/stop icon and what
            // the voice button does.
            val isListening = remember { mutableStateOf(false) }
            val context = LocalContext.current
            // Created once for this composition; results from the listener are written into
            // search, and the effect above pushes them into the field.
            val recognizer = remember {
                val r = SpeechRecognizer.createSpeechRecognizer(context)
                r.setRecognitionListener(AppRecognitionListener(isListening, r) { search.value = it })
                r
            }
            // Opens this app's system details page; used as the settings callback of the
            // permission state.
            fun onSettings() {
                val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                i.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(i)
            }
            // Starts recognition only on a grant, using the web-search language model with the
            // language set to "ru-RU"; a denial does nothing here.
            fun onGranted(granted: Boolean) {
                if (granted) {
                    val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH)
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU")
                    recognizer.startListening(i)
                }
            }
            // Connects RECORD_AUDIO to both local callbacks, so a granted request goes on to
            // onGranted and starts listening.
            val permissionState =
                rememberExtendedPermissionState(Manifest.permission.RECORD_AUDIO, ::onSettings, ::onGranted)
            // focusRequester is attached here so the caller and the clear action can put focus
            // back on the field.
            AppTextFieldSearch(
                value = textFieldValue.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .focusRequester(focusRequester),
                placeholder = if (isListening.value)  "Говорите…" else "Введите запрос для поиска…",
                onSearch = remember(viewModel, closeDialog) {
                    {
                        // The order is: store the trimmed query, select tab 0, close the dialog,
                        // then refresh with true. The search button runs the same sequence.
                        viewModel.search.value = search.value.trim()
                        viewModel.setCurrentTab(0)
                        closeDialog()
                        viewModel.refreshAllTabs(true)
                    }
                },
                onValueChange = remember { { textFieldValue.value = it } }
            )
            AppIconButton(
                onClick = remember(context, permissionState) {
                    {
                        // While listening, the button stops recognition; otherwise it shows a
                        // toast when the device has no recognition service, or else requests the
                        // permission, which leads to onGranted.
                        if (isListening.value) {
                            recognizer.stopListening()
                        } else if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                            Toast.makeText(context, "Голосовй ввод недоступен", Toast.LENGTH_SHORT).show()
                        } else {
                            permissionState.launchPermissionRequest()
                        }
                    }
                },
                icon = if (isListening.value) R.drawable.ic_stop else R.drawable.ic_micro,
                contentDescription = "Голосовой ввод"
            )
            AppIconButton(
                onClick = remember(viewModel, closeDialog) {
                    {
                        // Reads search at click time, so the latest typed or spoken text is
                        // trimmed and stored, e.g. "  cats " becomes "cats".
                        viewModel.search.value = search.value.trim()
                        viewModel.setCurrentTab(0)
                        closeDialog()
                        viewModel.refreshAllTabs(true)
                    }
                },
                icon = R.drawable.ic_search,
                contentDescription = "Искать"
            )
            // Keyed on Unit, so it is set up once; on dispose, recognition in progress is
            // cancelled first, then the recognizer's resources are destroyed.
            DisposableEffect(Unit) {
                onDispose {
                    recognizer.cancel()
                    recognizer.destroy()
                }
            }
        }
        // Hides the list as soon as it is cleared, without waiting for the history flow to emit an
        // empty list; it stays true for the rest of this composition.
        val historyCleared = remember { mutableStateOf(false) }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The list is drawn only when it was not cleared here and history has at least one
            // entry.
            if (!historyCleared.value && history.isNotEmpty())
                // A chosen entry is stored untrimmed, the current tab is not changed, and
                // refreshAllTabs is called with its default argument instead of true.
                ViewHistoryList(
                    list = history,
                    onClick = {
                        viewModel.search.value = it
                        closeDialog()
                        viewModel.refreshAllTabs()
                    },
                    onClear = remember(viewModel, focusRequester) {
                        {
                            // Clears the stored history, hides the list, then moves focus back to
                            // the search field, since the focused clear button disappears along
                            // with the list.
                            viewModel.clearSearchHistory()
                            historyCleared.value = true
                            focusRequester.requestFocus()
                        }
                    }
                )
        }
    }
}

/**
 * Draws a titled card whose header row holds a 32dp clear button, followed by one ViewHistoryItem
 * per entry in list order; a click on an entry passes its query string to onClick.
 */
@Composable
fun ViewHistoryList(
    list: List<HistoryDto>,
    onClick: (String) -> Unit,
    onClear: () -> Unit
) {
    // Focus flag for the clear button only, kept with rememberSaveable so it survives state saving
    // and restoring.
    val hasFocus = rememberSaveable { mutableStateOf(false) }
    Card(
        modifier = Modifier.padding(top = 24.dp),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
            contentColor = Color.White
        )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "История поисковых запросов",
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodySmall
                )
                // This 32dp card with a trash icon is the Clear button, with a border while focused.
                Card(
                    onClick = onClear,
                    modifier = Modifier
                        .size(32.dp)
                        .onFocusChanged { hasFocus.value = it.hasFocus },
                    shape = MaterialTheme.shapes.small,
                    colors = CardDefaults.cardColors(
                        containerColor = Color.Transparent,
                        contentColor = Color.White
                    ),
                    border = if (hasFocus.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface) else null
                ) { trashIconCardContent() }
            }
            // Each entry's lambda is remembered with onClick and item as keys, so it is built
            // again only when one of them changes.
            for (item in list)
                ViewHistoryItem(
                    item = item,
                    onClick = remember(onClick, item) {
                        {
                            onClick.invoke(item.query)
                        }
                    }
                )
        }
    }
}

/**
 * One full-width clickable card showing the query text; its own saved focus flag adds a 2dp
 * onSurface border while it has focus.
 */
@Composable
private fun ViewHistoryItem(
    item: HistoryDto,
    onClick: () -> Unit
) {
    val hasFocus = rememberSaveable { mutableStateOf(false) }
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { hasFocus.value = it.hasFocus },
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
            contentColor = Color.White
        ),
        border = if (hasFocus.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface) else null
    ) {
        Text(
            text = item.query,
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 12.dp)
                .fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
