package com.renvibex

import android.os.Build
import android.os.FileObserver
import java.io.File
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Watches a directory for content changes and emits the current list of entries.
 *
 * Uses [FileObserver] on all events and re-reads the directory listing after each one.
 * Emissions are deduplicated via [distinctUntilChanged].
 *
 * @throws IllegalArgumentException When the [File] is not a directory
 */
fun File.watchDirectoryContent(): Flow<List<File>> = callbackFlow {
    // Failing through close() rather than throw makes collectors receive the exception when they
    // collect, not when the flow is built.
    if (!isDirectory) {
        close(IllegalArgumentException("File(${absolutePath}) is not a directory"))
        return@callbackFlow
    }

    // The File-based constructor exists only from API 29; older levels take a path string.
    val fileObserver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        object : FileObserver(
            File(absolutePath),
            FileObserver.ALL_EVENTS
        ) {
            override fun onEvent(event: Int, path: String?) {
                emitCurrentListing(this@watchDirectoryContent, this@callbackFlow)
            }
        }
    } else {
        @Suppress("DEPRECATION")
        object : FileObserver(
            absolutePath,
            FileObserver.ALL_EVENTS
        ) {
            override fun onEvent(event: Int, path: String?) {
                emitCurrentListing(this@watchDirectoryContent, this@callbackFlow)
            }
        }
    }

    // Emits the listing once before watching starts, so collectors get a value even if no event
    // ever fires.
    emitCurrentListing(this@watchDirectoryContent, this@callbackFlow)
    fileObserver.startWatching()

    // Stops the observer when the collector cancels.
    awaitClose { fileObserver.stopWatching() }
}.distinctUntilChanged()

private fun emitCurrentListing(
    directory: File,
    scope: ProducerScope<List<File>>
) {
    // listFiles() returns null if the directory is gone or unreadable; that is emitted as an empty
    // list.
    val snapshot = directory.listFiles()?.toList().orEmpty()
    // onEvent runs on the observer's thread, so trySend is used because it never suspends; a
    // failed send is ignored.
    scope.trySend(snapshot)
}
