/*
 * Streams an HTTP response body into a partial file, resuming at the offset a VideoRangePlan
 * derives from the status code, Content-Range and body length. Bodies whose media type looks like
 * a page, JSON or a playlist/manifest are rejected. A resumed transfer also fails if the server's
 * validator differs from the expected one. Coroutine cancellation and the caller's checkRunning
 * are checked before every read. Progress is reported at the start and then throttled by
 * ProgressIntervalNanos.
 */
package com.renvibex.downloads

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.Response

internal object VideoFileTransfer {
    // Minimum time between progress reports while copying.
    private const val ProgressIntervalNanos = 700_000_000L

    suspend fun copy(
        response: Response,
        partial: File,
        requestedOffset: Long,
        expectedValidator: String?,
        checkRunning: () -> Unit,
        progress: suspend (VideoTransferProgress) -> Unit,
    ): VideoTransferProgress {
        val body = response.body ?: error("Пустой ответ сервера")
        // Strips parameters, e.g. "text/html; charset=utf-8" becomes "text/html"; a missing
        // Content-Type gives an empty string, which passes the check below.
        val media = body.contentType()?.toString().orEmpty().substringBefore(';')
        if (
            media.contains("html") ||
            media.contains("json") ||
            media.contains("mpegurl") ||
            media.contains("dash+xml")
        ) {
            error("Сервер вернул страницу или поток вместо видеофайла. Выберите скачивание файла в плеере.")
        }

        val plan = VideoRangePlan.from(
            code = response.code,
            requestedOffset = requestedOffset,
            range = response.header("Content-Range"),
            contentLength = body.contentLength(),
        )
        // Weak ETags (W/ prefix) fall back to Last-Modified; if both are absent the validator is
        // null and no change check happens.
        val validator = response.header("ETag")
            ?.takeIf { !it.startsWith("W/") }
            ?: response.header("Last-Modified")
        if (
            plan.offset > 0L &&
            validator != null &&
            validator != expectedValidator
        ) {
            error("Файл на сервере изменился. Удалите загрузку и начните заново.")
        }

        currentCoroutineContext().ensureActive()
        checkRunning()
        var downloaded = plan.offset
        progress(VideoTransferProgress(downloaded, plan.total, validator, media))

        var lastProgress = System.nanoTime()
        RandomAccessFile(partial, "rw").use { output ->
            output.setLength(plan.offset)
            output.seek(plan.offset)
            body.byteStream().use { input ->
                val buffer = ByteArray(65_536)
                while (true) {
                    currentCoroutineContext().ensureActive()
                    checkRunning()
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    downloaded += read.toLong()
                    if (System.nanoTime() - lastProgress > ProgressIntervalNanos) {
                        lastProgress = System.nanoTime()
                        progress(
                            VideoTransferProgress(downloaded, plan.total, validator, media)
                        )
                    }
                }
            }
            // A negative total skips this check; otherwise a stream ending early throws even
            // though bytes were written.
            if (plan.total >= 0L && downloaded != plan.total) {
                throw IOException("Соединение прервано до завершения файла")
            }
            if (downloaded <= 0L) error("Получен пустой файл")
            output.fd.sync()
        }

        // Reports total as downloaded, so unknown-length streams end with a definite size.
        return VideoTransferProgress(downloaded, downloaded, validator, media)
    }
}
