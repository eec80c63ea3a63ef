/*
 * Downloads an update package from the given URL into the file from Utils.getUpdateFile, on an IO
 * coroutine started as soon as the view model is built, and exposes its phase and fraction done as
 * Compose state. The state goes from STATE_LOADING to STATE_READY and then opens the system
 * package installer through a FileProvider URI, or goes to STATE_FAILED on any exception. retry
 * resets both values before starting another download into the same file.
 */
package com.renvibex.ui.screens.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.Utils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateViewModel(
    private val applicationContext: Context,
    private val url: String
) : ViewModel() {
    /**
     * The same file is rewritten by every download and then handed to install.
     */
    val file: File = Utils.getUpdateFile(applicationContext)
    /**
     * Holds one of the companion constants.
     */
    val state = mutableIntStateOf(STATE_LOADING)
    /**
     * Fraction of bytes received, from 0 to 1; for example, 512 of 2048 bytes gives 0.25.
     */
    val progress = mutableFloatStateOf(0f)

    init {
        download()
    }

    private fun download() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                file.delete()
                val connection = URL(url).openConnection()
                connection.connect()
                // This is -1 when the server sends no length, which is why the loop checks for a
                // positive value.
                val length = connection.contentLength
                BufferedInputStream(connection.getInputStream()).use { input ->
                    FileOutputStream(file).use { output ->
                        val data = ByteArray(1024)
                        var total = 0L
                        var count: Int
                        // The also stores the byte count (up to 1024) before comparing, and -1
                        // marks the end of the stream.
                        while ((input.read(data).also { count = it }) != -1) {
                            total += count.toLong()
                            output.write(data, 0, count)
                            // An unknown length (-1) leaves the bar where it is.
                            if (length > 0) progress.floatValue = total.toFloat() / length
                        }
                    }
                }
                state.intValue = STATE_READY
                // This runs inside the try, so if install throws, the catch turns READY into
                // FAILED.
                install()
            } catch (e: Exception) {
                // Progress keeps its last value here; only retry resets it.
                e.printStackTrace()
                state.intValue = STATE_FAILED
            }
        }
    }

    fun retry() {
        progress.floatValue = 0f
        state.intValue = STATE_LOADING
        download()
    }

    fun install() {
        // This throws unless a FileProvider with this authority is configured with a path covering
        // the file.
        val apkUri: Uri = FileProvider.getUriForFile(
            applicationContext,
            "com.renvibex.provider",
            file
        )
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = apkUri
        // Needed because the activity is started from a non-Activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
        // addFlags keeps FLAG_ACTIVITY_NEW_TASK from the assignment above and lets the installer
        // read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Setting the data alone clears the type, so the two are set together here; the URI is the
        // same one as above.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        applicationContext.startActivity(intent)
    }

    companion object {
        const val STATE_LOADING = 0
        const val STATE_FAILED = 1
        const val STATE_READY = 2
    }
}
