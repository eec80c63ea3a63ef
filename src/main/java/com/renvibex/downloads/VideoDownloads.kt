/*
 * Keeps a list of video downloads, stores it as JSON in no-backup storage and publishes it as a
 * StateFlow sorted newest first. Each download is driven by a unique WorkManager job named by
 * workName, so enqueue, pause, resume and delete change the stored state and then schedule or
 * cancel that same job. The state change comes before the cancellation, so a worker that later
 * calls attachCall sees the new state and drops its call. withFileLock gives one mutex per id, and
 * delete removes files while holding it. At startup, active items are scheduled again and
 * unfinished deletions are retried.
 */
package com.renvibex.downloads

import android.app.DownloadManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.AtomicFile
import androidx.core.content.FileProvider
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.Call

/**
 * The constructor is private, so instances come only from get.
 */
class VideoDownloads private constructor(private val context: Context) {
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * AtomicFile writes to a separate file and swaps it in on finishWrite, so a crash during a
     * write leaves the previous list readable.
     */
    private val metadata = AtomicFile(File(context.noBackupFilesDir, "video-downloads.json"))
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val locks = ConcurrentHashMap<String, Mutex>()
    private val activeCalls = ConcurrentHashMap<String, Call>()
    /**
     * This is the first load, in file order, and a decoding error here makes construction throw.
     * Later lists are sorted by save.
     */
    private val _items = MutableStateFlow(read())
    val items: StateFlow<List<VideoDownload>> = _items.asStateFlow()
    val directory: File = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "video-downloads")
    private fun getWork() = WorkManager.getInstance(context)

    companion object {
        val activeStates = setOf(VideoDownloadState.QUEUED, VideoDownloadState.RUNNING, VideoDownloadState.WAITING)
        @Volatile private var instance: VideoDownloads? = null
        // Double-checked locking on the volatile field. The application context is kept, so the
        // singleton never holds an Activity.
        fun get(context: Context) = instance ?: synchronized(this) { instance ?: VideoDownloads(context.applicationContext).also { instance = it } }
        fun workName(id: String) = "video-file/$id"
    }

    /**
     * The fields above are already set when this runs. KEEP leaves a job that is already queued
     * alone, and DELETING items are left over from a deletion that did not finish.
     */
    init {
        scope.launch {
            _items.value.forEach {
                when (it.state) {
                    VideoDownloadState.QUEUED, VideoDownloadState.RUNNING, VideoDownloadState.WAITING -> schedule(it.id, ExistingWorkPolicy.KEEP)
                    VideoDownloadState.DELETING -> delete(it.id)
                    else -> Unit
                }
            }
        }
    }
    private fun read(): List<VideoDownload> {
        if (!metadata.baseFile.exists()) return emptyList()
        return metadata.openRead().bufferedReader().use { json.decodeFromString(ListSerializer(VideoDownload.serializer()), it.readText()) }
    }
    /**
     * This uses the same monitor as find, update, enqueue, pause and resume, so update's
     * read-modify-write cannot interleave with them.
     */
    @Synchronized private fun save(items: List<VideoDownload>) {
        val stream = metadata.startWrite()
        try { stream.write(json.encodeToString(ListSerializer(VideoDownload.serializer()), items).encodeToByteArray()); metadata.finishWrite(stream) }
        catch (error: Exception) { metadata.failWrite(stream); throw error }
        // The flow changes only after finishWrite succeeds. On failure the old file stays and the
        // error is rethrown.
        _items.value = items.sortedByDescending { it.created }
    }
    @Synchronized fun find(id: String) = _items.value.firstOrNull { it.id == id }
    /**
     * If the id is unknown, the list stays the same but is still written again.
     */
    @Synchronized fun update(id: String, change: (VideoDownload) -> VideoDownload) = save(_items.value.map { if (it.id == id) change(it) else it })
    suspend fun <T> withFileLock(id: String, block: suspend () -> T) = locks.getOrPut(id) { Mutex() }.withLock { block() }
    @Synchronized fun attachCall(id: String, call: Call): Boolean {
        // If the item was paused or deleted before the call started, the call is cancelled here
        // and false tells the caller to stop.
        if (find(id)?.state != VideoDownloadState.RUNNING) { call.cancel(); return false }
        activeCalls[id] = call; return true
    }
    fun clearCall(id: String) { activeCalls.remove(id)?.cancel() }
    fun file(item: VideoDownload, partial: Boolean = false): File {
        val root = directory.canonicalFile
        // Canonicalisation resolves "..", so a relativePath of "../x" ends up outside root and the
        // require below throws IllegalArgumentException.
        val result = File(root, item.relativePath + if (partial) ".part" else "").canonicalFile
        // The resolved path must stay inside the download directory.
        require(result.path.startsWith(root.path + File.separator))
        return result
    }
    @Synchronized fun enqueue(url: String, title: String, rawName: String, mime: String?, headers: Map<String, String>, blockedDomains: List<String>, blockedUrls: List<String>): VideoDownload {
        require(Uri.parse(url).scheme in listOf("http", "https"))
        // Downloads are matched by URL. A paused, failed, or completed item whose file is gone
        // gets the new headers and is queued again. Any other match is returned unchanged.
        _items.value.firstOrNull { it.url == url && it.state != VideoDownloadState.DELETING }?.let {
            if (it.state in setOf(VideoDownloadState.PAUSED, VideoDownloadState.FAILED) || (it.state == VideoDownloadState.COMPLETE && !file(it).isFile)) { update(it.id) { item -> item.copy(headers = headers, state = VideoDownloadState.QUEUED, error = null) }; schedule(it.id, ExistingWorkPolicy.REPLACE) }
            // The item is read again so the returned copy shows the updated state.
            return find(it.id)!!
        }
        val id = UUID.randomUUID().toString()
        // Example: "a/b:c.mp4" becomes "a_b_c.mp4". The name is cut to 160 characters before
        // trimming, and "..." trims to blank and becomes "video.mp4".
        val cleanName = rawName.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").take(160).trim().trimEnd('.').ifBlank { "video.mp4" }
        val downloadTitle = title.ifBlank { cleanName }
        // The id folder keeps downloads with the same name apart.
        val path = "video/$id/$cleanName"
        val type = mime?.let { if (it.startsWith("video/")) it else null } ?: "video/*"
        val item = VideoDownload(id, downloadTitle, cleanName, path, url, type, headers, blockedDomains, blockedUrls)
        // The item is saved before its job is enqueued, and a new id has no earlier work, so KEEP
        // is enough.
        save(_items.value + item); schedule(id, ExistingWorkPolicy.KEEP)
        return item
    }
    private fun schedule(id: String, policy: ExistingWorkPolicy) {
        // The job runs only when the device is connected. Retries back off linearly from 15
        // seconds.
        getWork().enqueueUniqueWork(workName(id), policy, OneTimeWorkRequestBuilder<VideoFileWorker>().setInputData(workDataOf("id" to id)).setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).setBackoffCriteria(BackoffPolicy.LINEAR, 15, TimeUnit.SECONDS).build())
    }
    @Synchronized fun pause(id: String) {
        // Only QUEUED, RUNNING and WAITING items can be paused. Anything else is ignored.
        find(id)?.takeIf { it.state in activeStates } ?: return
        update(id) { it.copy(state = VideoDownloadState.PAUSED) }; activeCalls[id]?.cancel(); getWork().cancelUniqueWork(workName(id))
    }
    @Synchronized fun resume(id: String) {
        // Items with a blank URL cannot be resumed.
        find(id)?.takeIf { it.state in setOf(VideoDownloadState.PAUSED, VideoDownloadState.FAILED) && it.url.isNotBlank() }?.let { update(id) { item -> item.copy(state = VideoDownloadState.QUEUED, error = null) }; schedule(id, ExistingWorkPolicy.REPLACE) }
    }
    fun delete(id: String) {
        // DELETING is stored first, so if the process dies before the files are removed, init
        // finishes the deletion.
        update(id) { it.copy(state = VideoDownloadState.DELETING) }; activeCalls[id]?.cancel(); getWork().cancelUniqueWork(workName(id))
        scope.launch { withFileLock(id) { val item = find(id) ?: return@withFileLock
            // Both the finished file and its .part file are removed. The lambda runs outside the
            // @Synchronized methods, so save is guarded explicitly.
            try { listOf(file(item), file(item, true)).forEach { if (it.exists() && !it.delete()) error("Не удалось удалить файл") }; synchronized(this@VideoDownloads) { save(_items.value.filter { it.id != id }) } }
            catch (e: Exception) { update(id) { it.copy(state = VideoDownloadState.FAILED, error = "Не удалось удалить файл. Повторите удаление.") } } } }
    }
    fun open(context: Context, item: VideoDownload) {
        check(item.state == VideoDownloadState.COMPLETE)
        // Throws IllegalStateException if the file no longer exists.
        val file = file(item); if (!file.isFile) error("Файл больше не найден на устройстве")
        val uri = FileProvider.getUriForFile(context, "com.renvibex.provider", file)
        // The ClipData and the grant flag pass read access to whichever app is picked in the
        // chooser.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, item.mime).apply { clipData = ClipData.newRawUri(item.name, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        // NEW_TASK is needed when the context is not an Activity.
        context.startActivity(Intent.createChooser(intent, "Открыть видео").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
    @Throws(IOException::class)
    fun importLegacy() {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.query(DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL))?.use {
            while (it.moveToNext()) {
                val uri = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) ?: continue
                val parsed = Uri.parse(uri); if (parsed.scheme != "file") continue
                val source = File(parsed.path ?: continue).canonicalFile
                // Only files directly inside the download directory qualify. Files in subfolders
                // such as video/<id>/ are skipped.
                if (source.parentFile != directory.canonicalFile || !source.isFile) continue
                if (source.extension.lowercase() in setOf("mp4", "mkv", "webm", "avi", "mov", "m4v", "ts")) synchronized(this) {
                    // relativePath is the bare file name, so a file already tracked resolves to
                    // the same path and is not added twice.
                    if (_items.value.none { i -> file(i) == source }) save(_items.value + VideoDownload(UUID.randomUUID().toString(), source.name, source.name, source.name, mime = "video/*", state = VideoDownloadState.COMPLETE, bytes = source.length(), total = source.length()))
                }
            }
        }
    }
}
