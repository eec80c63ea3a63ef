/*
 * Downloads a file from a URL into the app's private files directory as a WorkManager job. The
 * data is written to a "<fileName>.part" file, which is renamed to the final name once the body
 * has been fully read. The companion enqueues one unique job per file name and can cancel that job
 * and delete its partial file. The worker reads the title, URL and file name from its input data.
 * While copying, it scales progress to 0..MAX_PROGRESS, or -1 when the length is unknown, emits it
 * on a shared flow and shows it in a foreground notification. I/O errors return a retry and keep
 * the partial file for resuming; other errors delete it and fail.
 */
package com.renvibex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class DownloadWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val directory = context.filesDir
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        private const val KEY_NAME = "name"
        private const val KEY_URL = "url"
        private const val KEY_FILE_NAME = "file_name"
        private const val CHANNEL_ID = "downloading"
        private const val WORK_NAME_PREFIX = "download/"

        /**
         * Progress scale: 250 of 1000 total bytes gives 250, and 1000 of 1000 gives 1000.
         */
        const val MAX_PROGRESS = 1000

        /**
         * Emits (fileName, progress) pairs. There is no replay, so late collectors miss earlier
         * values. Because tryEmit never suspends, an update is dropped while the single extra
         * buffer slot is still held for a slow collector.
         */
        private val _downloadingProgress = MutableSharedFlow<Pair<String, Int>>(
            extraBufferCapacity = 1
        )
        val downloadingProgress: SharedFlow<Pair<String, Int>> = _downloadingProgress.asSharedFlow()

        /**
         * Ставит загрузку в очередь; работа уникальна по имени файла (KEEP)
         * @return операция постановки в очередь
         */
        fun startDownloading(
            context: Context,
            name: String,
            url: String,
            fileName: String
        ): Operation {
            // Runs only with a connected network. With linear backoff, WorkManager waits 15 s
            // times the attempt count between retries.
            val request =
                OneTimeWorkRequestBuilder<DownloadWorker>()
                    .setInputData(workDataOf(*listOf(KEY_NAME to name, KEY_URL to url, KEY_FILE_NAME to fileName).toTypedArray()))
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 15, TimeUnit.SECONDS)
                    .build()
            Log.i(this::class.java.name, "New download ($fileName): $url")
            // With KEEP, a second call for the same file name is ignored while the first job is
            // pending or running, even if its URL differs.
            return WorkManager.getInstance(context)
                .enqueueUniqueWork("$WORK_NAME_PREFIX$fileName", ExistingWorkPolicy.KEEP, request)
        }

        fun cancelDownloading(context: Context, fileName: String) {
            WorkManager.getInstance(context)
                .cancelUniqueWork("$WORK_NAME_PREFIX$fileName")
            // Deleting the partial file makes a later start download from byte zero.
            File(context.filesDir, "$fileName.part").delete()
        }
    }

    override suspend fun doWork(): Result {
        // Missing input is a permanent failure with no retry.
        val name = inputData.getString(KEY_NAME) ?: return Result.failure()
        val fileName = inputData.getString(KEY_FILE_NAME) ?: return Result.failure()
        val tempFileName = "$fileName.part"
        val url = inputData.getString(KEY_URL) ?: return Result.failure()
        val targetFile = File(directory, fileName)

        // An existing final file counts as done, so no request is made.
        if (targetFile.exists()) {
            Log.i(this::class.java.name, "Already exists ($fileName): $url")
            return Result.success()
        }

        val tempFile = File(directory, tempFileName)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannel()
        // The same file name reuses the same notification id.
        val notificationId = fileName.hashCode()

        // загрузка во временный .part файл с докачкой, затем переименование
        return withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                // Bytes already in the .part file become the resume offset.
                val tempFileSize = if (tempFile.exists()) tempFile.length() else 0L
                connection = URL(url).openConnection() as HttpURLConnection
                if (tempFileSize > 0) {
                    connection.setRequestProperty("Range", "bytes=$tempFileSize-")
                }
                connection.connect()

                // This is the length of this response's body, or -1 when the server does not send
                // one.
                var fileSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    connection.contentLengthLong else connection.contentLength.toLong()

                val serverResponse = connection.responseCode
                // This throws a plain Exception, not an IOException, so the second catch deletes
                // the partial file and fails. A 416 for a complete .part file ends the same way.
                if (serverResponse !in 200..299) {
                    throw Exception("Server returned HTTP $serverResponse")
                }

                var downloadedFileSize = 0L
                // A 206 response means the Range request was honoured. For example, a 400-byte
                // part plus a 600-byte body gives fileSize 1000, the counter starts at 400, and
                // the file is appended. A 200 response resends the whole body, so the file is
                // overwritten and counting starts at 0.
                val append = if (serverResponse == HttpURLConnection.HTTP_PARTIAL) {
                    if (fileSize >= 0) fileSize += tempFileSize
                    downloadedFileSize += tempFileSize
                    true
                } else {
                    false
                }

                Log.i(
                    this::class.java.name,
                    "Download is started ($fileName, offset: $tempFileSize, responseCode: $serverResponse): $url"
                )

                // An unknown (-1) or zero length gives -1, which shows an indeterminate progress bar.
                fun progressOf(size: Long) = if (fileSize > 0) (size * MAX_PROGRESS / fileSize).toInt() else -1
                // For the resume example above this is 400, so the first notification already
                // shows the bytes saved earlier.
                var lastProgress = progressOf(downloadedFileSize)
                showNotification(notificationId, name, lastProgress)
                connection.inputStream.buffered().use { inputStream ->
                        BufferedOutputStream(
                            FileOutputStream(tempFile, append),
                            8192
                        ).use { outputStream ->
                            val buffer = ByteArray(8192)
                            var bytesRead: Int
                            while (inputStream.read(buffer)
                                    .also { bytesRead = it } != -1
                            ) {
                                // The counter includes any resumed offset, so progress is measured
                                // against the full file size.
                                downloadedFileSize += bytesRead

                                outputStream.write(buffer, 0, bytesRead)

                                val progress = progressOf(downloadedFileSize)
                                // Updates happen only when the scaled value changes, which caps
                                // them at about MAX_PROGRESS + 1 for a known length.
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    _downloadingProgress.tryEmit(fileName to lastProgress)
                                    showNotification(notificationId, name, lastProgress)
                                }
                            }
                        }
                    }
                // The rename runs only after both use blocks have closed and flushed the streams.
                // A failed rename throws a plain Exception, which deletes the part file.
                if (!tempFile.renameTo(targetFile)) throw Exception("Rename failed: $tempFile")
                Log.i(this::class.java.name, "Download is done ($fileName): $url")
                return@withContext Result.success()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(this::class.java.name, "Download is failed ($fileName, IOException): $url")
                // The partial file is kept, so the next attempt resumes from its length through
                // the Range header.
                return@withContext Result.retry() /* start again with backoff criteria */
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i(
                    this::class.java.name,
                    "Download is failed ($fileName, not IOException): $url"
                )
                // This catch covers HTTP status errors, rename failures and anything else that is
                // not an IOException.
                tempFile.delete()
                return@withContext Result.failure()
            } finally {
                // The connection is disconnected on success, retry and failure alike.
                connection?.disconnect()
            }
        }
    }

    private suspend fun showNotification(id: Int, title: String, progress: Int) {
        // this.id is the WorkRequest id, distinct from the notification id parameter. The action
        // cancels only this job through WorkManager.
        val intent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(this.id)
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(title)
            .setTicker(title)
            .setProgress(MAX_PROGRESS, progress, progress < 0)
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)
            .addAction(R.drawable.ic_clear, "Отменить", intent)
            .build()
        val serviceType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            else null
        // Each call sets the worker as a foreground service again with the updated notification.
        // Below Android Q the service type is 0.
        setForeground(ForegroundInfo(id, notification, serviceType ?: 0))
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        // Creating a channel that already exists does not change it, so calling this on every run
        // is harmless. Low importance shows the notification without sound.
        val channel =
            NotificationChannel(CHANNEL_ID, "Загрузка файлов", NotificationManager.IMPORTANCE_LOW)
        notificationManager.createNotificationChannel(channel)
    }

}
