/*
 * Renders a search row (a text field, a voice-input button and a search button) above an optional
 * list of past queries. Typed text and speech results share one TextFieldValue state. The
 * keyboard's done action and the search button both hand its trimmed text to onDone, while tapping
 * a history entry hands that entry's query unchanged. The microphone button stops an active
 * session, or checks recognition availability and asks for RECORD_AUDIO, and only a granted result
 * starts the SpeechRecognizer. The recognizer is created once and is cancelled and destroyed when
 * the row leaves composition, and clearing history hides the list and returns focus to the field.
 */
package com.renvibex.ui.components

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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.renvibex.R
import com.renvibex.dto.HistoryDto
import com.renvibex.ui.screens.home.AppRecognitionListener
import com.renvibex.ui.screens.home.dialogs.trashIconCardContent

@Composable
fun SearchDialog(
    modifier: Modifier,
    search: String,
    onDone: (String) -> Unit,
    history: List<HistoryDto>,
    onClearHistory: () -> Unit,
    focusRequester: FocusRequester
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The state is seeded from search only on first composition, because remember has no
            // key, so later changes to the search parameter are not copied in. Setting the
            // selection at search.length puts the cursor at the end, so "cat" gives TextRange(3).
            val inputSearchValue = remember {
                mutableStateOf(
                    TextFieldValue(
                        text = search,
                        selection = TextRange(search.length)
                    )
                )
            }

            val context = LocalContext.current
            // This is read for the field label and the microphone icon. It is written only through
            // AppRecognitionListener, which is handed this state.
            val isListeningState = remember { mutableStateOf(false) }
            // The recognizer is created once and owned here. The listener receives the recognizer
            // itself and a callback that replaces the whole field value with recognized text and
            // moves the cursor to its end, so any typed text is overwritten.
            val recognizer = remember {
                SpeechRecognizer.createSpeechRecognizer(context).apply {
                    setRecognitionListener(
                        AppRecognitionListener(
                            isListeningState,
                            this,
                            { text: String ->
                                inputSearchValue.value = TextFieldValue(text = text, selection = TextRange(text.length))
                            }
                        )
                    )
                }
            }

            // This opens the system details screen for this app, addressed by a "package" scheme
            // URI with the app's package name. It is passed to the permission state as its route
            // to settings.
            val openSettings = remember(context) {
                {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    context.startActivity(intent)
                }
            }

            // This is called with the permission outcome, and a denial does nothing here. A grant
            // starts listening with the web-search language model and a fixed ru-RU language, and
            // results then arrive through the listener set above.
            val onResult = remember(recognizer) {
                { granted: Boolean ->
                    if (granted) {
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                            putExtra(
                                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH
                            )
                            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU")
                        }
                        recognizer.startListening(intent)
                    }
                }
            }

            // Calling launchPermissionRequest on this state is what eventually invokes onResult.
            val microphonePermissionState = rememberExtendedPermissionState(
                Manifest.permission.RECORD_AUDIO,
                openSettings,
                onResult
            )

            AppTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .focusRequester(focusRequester),
                value = inputSearchValue.value,
                onValueChange = remember { { inputSearchValue.value = it } },
                label = if (isListeningState.value) "Говорите…" else "Введите запрос для поиска…",
                keyboardType = KeyboardType.Text,
                onDone = remember(onDone) { { onDone(inputSearchValue.value.text.trim()) } }
            )

            // The checks run in order. While listening, stopListening ends the session. Otherwise,
            // if the device has no recognition service, a short toast is shown and no permission
            // is requested. In every other case the permission flow runs, and it leads to
            // startListening only when access is granted.
            AppIconButton(
                onClick = remember(context, microphonePermissionState, recognizer) {
                    {
                        if (isListeningState.value) {
                            recognizer.stopListening()
                        } else if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                            Toast.makeText(context, "Голосовй ввод недоступен", Toast.LENGTH_SHORT).show()
                        } else {
                            microphonePermissionState.launchPermissionRequest()
                        }
                    }
                },
                icon = if (isListeningState.value) R.drawable.ic_stop else R.drawable.ic_micro,
                contentDescription = "Голосовой ввод"
            )

            // This sends the same trimmed text as the keyboard's done action, so both paths give
            // onDone identical input.
            AppIconButton(
                onClick = remember(onDone) { { onDone(inputSearchValue.value.text.trim()) } },
                icon = R.drawable.ic_search,
                contentDescription = "Искать"
            )

            // The Unit key makes this effect run once. On disposal the session is cancelled before
            // the recognizer is destroyed, which releases the instance made by the remember above.
            DisposableEffect(Unit) {
                onDispose {
                    recognizer.cancel()
                    recognizer.destroy()
                }
            }
        }

        // This flag hides the list right after a clear, even if the history parameter has not yet
        // become empty. Nothing here sets it back to false, so the list stays hidden for the rest
        // of this composition.
        val clearedState = remember { mutableStateOf(false) }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The list shows only when it has not been cleared and there is at least one entry.
            if (!clearedState.value && history.isNotEmpty()) {
                ViewHistoryList(
                    list = history,
                    onClick = remember(onDone) { { query: String -> onDone(query) } },
                    onClear = remember(onClearHistory, focusRequester) {
                        {
                            // The caller's clear runs first and the list is then hidden. Focus is
                            // then requested on the text field, because the trash button that held
                            // it is removed along with the list.
                            onClearHistory()
                            clearedState.value = true
                            focusRequester.requestFocus()
                        }
                    }
                )
            }
        }
    }
}

/**
 * Shows a transparent card with a heading, a 32 dp trash button that calls onClear, and one row
 * per entry in list order, where each row passes its entry's query to onClick. The trash button
 * draws a 2 dp onSurface border while it or a child has focus. Focus is tracked in saveable state,
 * and each row's callback is remembered keyed on onClick and that entry.
 */
@Composable
fun ViewHistoryList(list: List<HistoryDto>, onClick: (String) -> Unit, onClear: () -> Unit) {
    val stateFocused = rememberSaveable { mutableStateOf(false) }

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
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    text = "История поисковых запросов",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodySmall
                )
                Card(
                    modifier = Modifier
                        .size(32.dp)
                        .onFocusChanged { focusState -> stateFocused.value = focusState.hasFocus },
                    shape = MaterialTheme.shapes.small,
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent, contentColor = Color.White),
                    onClick = onClear,
                    border = if (stateFocused.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface) else null
                ) { trashIconCardContent() }
            }
            list.forEach { history ->
                val onItemClick = remember(onClick, history) { { onClick(history.query) } }
                ViewHistoryItem(history, onItemClick)
            }
        }
    }
}

/**
 * Draws a full-width card showing item.query that calls onClick when pressed. It draws a 2 dp
 * onSurface border while focused, tracked in its own saveable state.
 */
@Composable
private fun ViewHistoryItem(item: HistoryDto, onClick: () -> Unit) {
    val stateFocused = rememberSaveable { mutableStateOf(false) }

    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth()
            .onFocusChanged { focusState -> stateFocused.value = focusState.hasFocus },
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(containerColor = Color.Transparent, contentColor = Color.White),
        border = if (stateFocused.value) BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface) else null
    ) {
        Text(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 12.dp)
                .fillMaxWidth(),
            text = item.query,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
