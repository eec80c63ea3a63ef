/*
 * Adapts Android speech RecognitionListener callbacks to a Compose boolean flag and a text
 * callback. The flag goes true when the recognizer is ready and back to false on end of speech or
 * on any error. Both partial and final results pass their first candidate to onRecognize, so it
 * can fire several times for one utterance.
 */
package com.renvibex.ui.screens.home

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState

class AppRecognitionListener(
    private val isVoiceSpeechStarted: MutableState<Boolean>,
    private val speechRecognizer: SpeechRecognizer,
    private val onRecognize: (String) -> Unit
) : RecognitionListener {

    override fun onReadyForSpeech(bundle: Bundle?) {
        isVoiceSpeechStarted.value = true
    }

    override fun onBeginningOfSpeech() {}

    override fun onRmsChanged(v: Float) {}

    override fun onBufferReceived(bytes: ByteArray?) {}

    override fun onEndOfSpeech() {
        // The flag check means stopListening runs once even if end of speech and an error both
        // arrive.
        if (isVoiceSpeechStarted.value) {
            speechRecognizer.stopListening()
            isVoiceSpeechStarted.value = false
        }
    }

    override fun onError(i: Int) {
        if (isVoiceSpeechStarted.value) {
            speechRecognizer.stopListening()
            isVoiceSpeechStarted.value = false
        }
    }

    override fun onResults(bundle: Bundle?) {
        // Takes only the first candidate; a null bundle or an empty list gives null, and
        // onRecognize is then skipped.
        val result = bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
        result?.let(onRecognize)
    }

    override fun onPartialResults(bundle: Bundle?) {
        val result = bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
        result?.let(onRecognize)
    }

    override fun onEvent(i: Int, bundle: Bundle?) {}

}
