/*
 * Downloads one queued video file in the background under WorkManager, choosing the entry by the
 * "id" input. doWork holds the store's per-file lock, marks the entry RUNNING and resumes into a
 * partial file when a validator is known. It then passes the response to VideoFileTransfer.copy,
 * whose callbacks report progress to the store and to the foreground notification. request follows
 * redirects by hand, checking every hop with blocked and registering each call with the store. On
 * success the partial file is renamed to the target, while cancellation, IO errors and other
 * errors each leave a different state.
 */
package com.renvibex.downloads

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.renvibex.R
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class VideoFileWorker(context: Context,params: WorkerParameters):CoroutineWorker(context,params) {
    private val store=VideoDownloads.get(context)
    // Redirects are followed by hand so that every hop is checked against the block lists.
    private val client=OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).connectTimeout(20,TimeUnit.SECONDS).readTimeout(15,TimeUnit.SECONDS).build()

    override suspend fun doWork():Result=withContext(Dispatchers.IO) {
        val id=inputData.getString("id") ?: return@withContext Result.failure()
        store.withFileLock(id) {
            val item=store.find(id) ?: return@withFileLock Result.failure()
            // An entry whose state is not in activeStates ends the work as success, so WorkManager
            // never retries it.
            if(item.state !in VideoDownloads.activeStates) return@withFileLock Result.success()

            try {
                currentCoroutineContext().ensureActive()
                // Re-reading the state inside synchronized(store) makes the check and the switch
                // to RUNNING one step for other code holding the same monitor.
                synchronized(store) {
                    if(store.find(id)?.state !in VideoDownloads.activeStates) return@withFileLock Result.success()
                    store.update(id){it.copy(state=VideoDownloadState.RUNNING,error=null)}
                }
                notify(item,item.bytes,item.total)

                val target=store.file(item)
                val part=store.file(item,partial=true)
                // A non-empty target means an earlier run already finished the file, so the entry
                // completes with that size and no network request is made.
                if(target.isFile&&target.length()>0L) {
                    store.update(id){if(it.state==VideoDownloadState.RUNNING) it.copy(state=VideoDownloadState.COMPLETE,bytes=target.length(),total=target.length(),error=null,headers=emptyMap()) else it}
                    return@withFileLock Result.success()
                }
                if(!part.parentFile.isDirectory&&!part.parentFile.mkdirs()) error("Нет доступа к папке загрузки")

                // Resume only when the server gave a validator for the partial file.
                var offset=if(item.validator!=null&&part.exists()) part.length() else 0L
                var response=request(item,offset)
                // A 416 happens, for example, when the partial length already reaches the server's
                // size. One restart from offset 0 is tried.
                if(response.code==416&&offset>0) {
                    response.close()
                    offset=0L
                    response=request(item,0L)
                }

                response.use {
                    currentCoroutineContext().ensureActive()
                    if(response.code !in listOf(200,206)) {
                        // Codes 408, 429 and 5xx become IOException and go to the retry branch.
                        // Other codes throw from error() and end in the FAILED branch.
                        if(response.code in listOf(408,429)||response.code>=500) throw IOException("Временная ошибка сервера")
                        error(if(response.code in listOf(401,403,404,410)) "Ссылка недоступна или устарела. Получите новую через плеер." else "Сервер вернул HTTP ${response.code}")
                    }
                    // checkRunning throws CancellationException once the worker is stopped or the
                    // entry leaves RUNNING. progress writes bytes, total, validator and a video/
                    // MIME type only while the entry is still RUNNING.
                    val saved=VideoFileTransfer.copy(
                        response=response,
                        partial=part,
                        requestedOffset=offset,
                        expectedValidator=item.validator,
                        checkRunning={if(isStopped||store.find(id)?.state!=VideoDownloadState.RUNNING) throw CancellationException()},
                        progress={progress->
                            store.update(id){current->
                                if(current.state==VideoDownloadState.RUNNING) current.copy(
                                    bytes=progress.bytes,
                                    total=progress.total,
                                    validator=progress.validator,
                                    mime=progress.mime.takeIf{mime->mime.startsWith("video/")}?:current.mime,
                                ) else current
                            }
                            notify(item,progress.bytes,progress.total)
                        },
                    )
                    val size=saved.bytes
                    currentCoroutineContext().ensureActive()
                    // The last state check and the rename run under the store monitor, so an entry
                    // that leaves RUNNING meanwhile is never marked COMPLETE.
                    synchronized(store) {
                        if(store.find(id)?.state!=VideoDownloadState.RUNNING) throw CancellationException()
                        if(!part.renameTo(target)) error("Не удалось сохранить файл")
                        store.update(id){it.copy(state=VideoDownloadState.COMPLETE,bytes=size,total=size,error=null,headers=emptyMap())}
                    }
                }
                Result.success()
            } catch(cancel:CancellationException) {
                // A RUNNING entry goes back to QUEUED, and active or PAUSED entries record the
                // partial file's current length. Other states are left as they are, and the
                // exception is rethrown so cancellation still propagates.
                store.update(id){current->if(current.state !in VideoDownloads.activeStates&&current.state!=VideoDownloadState.PAUSED) current else current.copy(state=if(current.state==VideoDownloadState.RUNNING) VideoDownloadState.QUEUED else current.state,bytes=store.file(current,true).length())}
                throw cancel
            } catch(failure:IOException) {
                if(store.find(id)?.state !in VideoDownloads.activeStates) return@withFileLock Result.success()
                // runAttemptCount starts at 0, so attempts 0 to 3 retry with WAITING and the
                // failure at count 4 marks the entry FAILED.
                val retry=runAttemptCount<4
                store.update(id){
                    if(it.state==VideoDownloadState.RUNNING) it.copy(state=if(retry) VideoDownloadState.WAITING else VideoDownloadState.FAILED,error="Ошибка сети или записи файла. Проверьте соединение и свободное место.") else it
                }
                if(retry) Result.retry() else Result.failure()
            } catch(error:Exception) {
                // A message containing "://" is replaced with a fixed text, which keeps addresses
                // out of the stored error.
                store.update(id){
                    if(it.state==VideoDownloadState.RUNNING) it.copy(
                        state=VideoDownloadState.FAILED,
                        error=error.message?.takeIf{text->"://" !in text}?:"Не удалось скачать файл",
                    ) else it
                }
                Result.failure()
            } finally {
                // clearCall runs on every exit, including cancellation and failure.
                store.clearCall(id)
            }
        }
    }

    /**
     * Follows at most 10 hops. Any non-redirect response is returned open, and a 10th redirect in
     * a row ends the loop with an error.
     */
    private suspend fun request(item:VideoDownload,offset:Long):Response {
        var url=item.url
        repeat(10) {
            currentCoroutineContext().ensureActive()
            if(blocked(url,item)) error("Адрес загрузки заблокирован настройками сервера")
            val request=Request.Builder().url(url)
            // Cookies are only sent to the host of the original address.
            item.headers.forEach{(key,value)->if(!key.equals("Cookie",true)||Uri.parse(url).host==Uri.parse(item.url).host) request.header(key,value)}
            request.header("Accept-Encoding","identity")
            // Range is sent only together with If-Range. If the validator no longer matches, an
            // HTTP server sends the whole body instead of the remainder.
            if(offset>0&&item.validator!=null) {request.header("Range","bytes=$offset-");request.header("If-Range",item.validator)}
            val call=client.newCall(request.build())
            // A false from attachCall is treated as cancellation before the call runs.
            if(!store.attachCall(item.id,call)) throw CancellationException()
            val response=call.execute()
            if(response.code !in listOf(301,302,303,307,308)) return response
            // Location is resolved against the current request URL. A missing header gives null,
            // which fails below.
            val next=response.header("Location")?.let{response.request.url.resolve(it)}
            response.close()
            // A redirect from HTTPS to plain HTTP is refused.
            if(response.request.url.isHttps&&next?.isHttps==false) error("Сервер перенаправил загрузку на незащищённый адрес")
            url=next?.toString()?:error("Некорректное перенаправление загрузки")
        }
        error("Слишком много перенаправлений")
    }

    private fun blocked(value:String,item:VideoDownload):Boolean {
        val url=Uri.parse(value)
        if(url.scheme !in listOf("http","https")) return true
        if(item.blockedUrls.any{it.trim()==value.substringBefore('#')}) return true
        val host=url.host?.lowercase(java.util.Locale.ROOT)?:return true
        // A blocked domain also covers its subdomains and, when given, only paths under its own path.
        return item.blockedDomains.any {domain->
            val cleared=domain.trim().removePrefix("*.")
            val parsed=Uri.parse(if("://" in cleared) cleared else "https://$cleared")
            val blockedHost=parsed.host?.lowercase(java.util.Locale.ROOT)?:return@any false
            (host==blockedHost||host.endsWith(".$blockedHost"))&&(url.path?:"").startsWith(parsed.path?:"")
        }
    }

    /**
     * The percentage is bytes over total, so 250 of 1000 gives 25. A total of 0 or less shows an
     * indeterminate bar. The notification id comes from the item id's hash.
     */
    private suspend fun notify(item:VideoDownload,bytes:Long,total:Long) {
        val channel="video-files"
        val manager=applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if(Build.VERSION.SDK_INT>=26) manager.createNotificationChannel(NotificationChannel(channel,"Видео из плеера",NotificationManager.IMPORTANCE_LOW))
        val notification=NotificationCompat.Builder(applicationContext,channel).setSmallIcon(R.drawable.ic_notification).setContentTitle(item.title).setContentText("Загрузка видео · управление в разделе «Загрузки»").setOnlyAlertOnce(true).setOngoing(true).setProgress(100,if(total>0) ((bytes.toDouble()/total)*100).toInt().coerceIn(0,100) else 0,total<=0).build()
        setForeground(ForegroundInfo(item.id.hashCode(),notification,if(Build.VERSION.SDK_INT>=29) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0))
    }
}
