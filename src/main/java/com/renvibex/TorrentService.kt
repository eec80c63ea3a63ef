/*
 * Runs a libtorrent4j session inside an Android foreground service and lets bound clients control
 * it through Messenger IPC. Client commands arrive on a HandlerThread in IncomingHandler, and most
 * are passed on to a single-threaded coroutine scope (TorrentThread). On that scope the
 * SessionManager is created, torrents saved in MainRepository are restored, and the session is
 * polled once a second. Session alerts come back on the alert thread. They are turned into
 * metadata, piece and status Bundles, which are posted on the main dispatcher to every registered
 * client. start() and stop() bracket the lifecycle, and a non-null torrentThread marks a session
 * that is starting or running. Stop locks and a preference decide whether finished downloads stop
 * the service on their own.
 */
package com.renvibex

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import androidx.core.app.NotificationCompat

import com.renvibex.repository.MainRepository
import com.sun.jna.Pointer

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.libtorrent4j.AlertListener
import org.libtorrent4j.AnnounceEntry
import org.libtorrent4j.Priority
import org.libtorrent4j.SessionHandle
import org.libtorrent4j.SessionManager
import org.libtorrent4j.SessionParams
import org.libtorrent4j.SessionStats
import org.libtorrent4j.SettingsPack
import org.libtorrent4j.Sha1Hash
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo
import org.libtorrent4j.Vectors
import org.libtorrent4j.alerts.Alert
import org.libtorrent4j.alerts.AlertType
import org.libtorrent4j.alerts.MetadataFailedAlert
import org.libtorrent4j.alerts.MetadataReceivedAlert
import org.libtorrent4j.alerts.PieceFinishedAlert
import org.libtorrent4j.alerts.ReadPieceAlert
import org.libtorrent4j.alerts.SaveResumeDataAlert
import org.libtorrent4j.alerts.SaveResumeDataFailedAlert
import org.libtorrent4j.alerts.TorrentAlert
import org.libtorrent4j.alerts.TorrentFinishedAlert
import org.libtorrent4j.swig.libtorrent

@Suppress("JoinDeclarationAndAssignment", "ReplaceJavaStaticMethodWithKotlinAnalog")
class TorrentService : Service() {


    companion object {
        private const val CHANNEL_ID = "torrent"
        /**
         * The same id is passed to startForeground and to notify, so updateNotification replaces
         * the foreground notification instead of adding a second one.
         */
        private const val NOTIFICATION_ID = Int.MIN_VALUE
        /**
         * This action is sent by the notification's stop button and reaches onStartCommand, which
         * then calls stop().
         */
        const val ACTION_STOP = "com.renvibex.ACTION_STOP_TORRENT"

        /**
         * Positive codes go from the service to clients and negative CMD_ codes go from clients to
         * the service, so the two sets never overlap.
         */
        const val MSG_STATUS_UPDATED = 1
        const val MSG_METADATA_FETCHED = 2
        const val MSG_TORRENT_STATUS = 3
        const val MSG_PIECE_READ = 4

        const val CMD_REGISTER_CLIENT = -1
        const val CMD_UNREGISTER_CLIENT = -2
        const val CMD_ADD_STOP_LOCK = -3
        const val CMD_REMOVE_STOP_LOCK = -4
        const val CMD_ADD_MAGNET = -5
        const val CMD_UPDATE_SELECTED_FILES = -6
        const val CMD_READ_PIECE = -7
        const val CMD_DELETE = -8

        /**
         * Bundle keys shared with clients; both sides must use exactly these strings.
         */
        const val EXTRA_MAGNET = "magnet"
        const val EXTRA_MOVIE_ID = "movie_id"
        const val EXTRA_HASH = "hash"
        const val EXTRA_STOP_LOCK = "stop_lock"
        const val EXTRA_ENABLED = "enabled"
        const val EXTRA_UPDATING_STATUS = "updating_status"
        const val EXTRA_METADATA = "metadata"
        const val EXTRA_FILES_LIST = "files_list"
        const val EXTRA_STATUS = "status"
        const val EXTRA_PIECES = "pieces"
        const val EXTRA_PIECE_NUMBER = "piece_number"
        const val EXTRA_PIECE_DATA = "piece_data"

        /**
         * Announce URLs added to each torrent right after it is added, both when saved torrents
         * are restored and when a magnet is added.
         */
        internal val ADDITIONAL_TRACKERS = listOf(
            "udp://tracker.opentrackr.org:1337/announce",
            "udp://open.demonii.com:1337/announce",
            "udp://open.stealth.si:80/announce",
            "udp://www.nartlof.com:6969/announce",
            "udp://vito-tracker.space:6969/announce",
            "udp://vito-tracker.duckdns.org:6969/announce",
            "udp://u.peer-exchange.download:6969/announce",
            "udp://tracker.wildkat.net:6969/announce",
            "udp://tracker.tryhackx.org:6969/announce",
            "udp://tracker.t-1.org:6969/announce",
            "udp://tracker.startwork.cv:1337/announce",
            "udp://tracker.srv00.com:6969/announce",
            "udp://tracker.qu.ax:6969/announce",
            "udp://tracker.plx.im:6969/announce",
            "udp://tracker.opentorrent.top:6969/announce",
            "udp://tracker.nyaa.vc:6969/announce",
            "udp://tracker.iperson.xyz:6969/announce",
            "udp://tracker.gmi.gd:6969/announce",
            "udp://tracker.filemail.com:6969/announce",
            "udp://tracker.dler.org:6969/announce",
        )


        /**
         * Save path for all torrent data, under the app's private files directory; it sits in the
         * companion so other code can find the files without a running service.
         */
        fun getTorrentsDir(context: Context) = File(context.filesDir, "torrents")

    }


    /**
     * Wraps one named thread as a coroutine dispatcher, so every session call launched on its
     * scope runs serialized on that thread.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    class TorrentThread {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "torrent") }
        val dispatcher = executor.asCoroutineDispatcher()
        val scope = CoroutineScope(dispatcher)
        /**
         * The scope is cancelled first so its coroutines stop before the thread stops accepting
         * tasks.
         */
        fun close() {
            scope.cancel()
            dispatcher.close()
            executor.shutdown()
        }
    }

    /**
     * Started at construction so its looper already exists when onCreate builds IncomingHandler;
     * onDestroy quits it.
     */
    private val handlerThread = HandlerThread("torrent_handler").apply { start() }

    internal lateinit var mainRepository: MainRepository

    internal lateinit var torrentsDir: File
    private lateinit var preferences: Preferences

    private lateinit var serviceMessenger: Messenger
    /**
     * Non-null from start() until stop(), and doubles as the "started" flag that makes start() run
     * only once.
     */
    private var torrentThread: TorrentThread? = null
    /**
     * Assigned on the torrent thread once the session is built, and set back to null on that
     * thread during stop; commands that arrive while it is null are dropped.
     */
    internal var sessionManager: SessionManager? = null

    /**
     * Named holds that block automatic stopping; the alert thread and the handler thread both add
     * and remove names, hence the concurrent set.
     */
    private val stopLocks: MutableSet<String> = ConcurrentHashMap.newKeySet()

    // Written from the torrent thread and read on the alert thread.
    internal val movieIds = ConcurrentHashMap<String, String>()

    // Written from the torrent thread (CMD_READ_PIECE) and the alert thread (PieceFinishedAlert).
    internal val piecesToRead: MutableSet<Pair<String, Int>> = ConcurrentHashMap.newKeySet()

    /**
     * Torrents are added with every file set to not download and with pieces requested in order;
     * getPriorities then turns on only the chosen files.
     */
    internal val downloadFlags = TorrentFlags.DEFAULT_DONT_DOWNLOAD.or_(TorrentFlags.SEQUENTIAL_DOWNLOAD)

    /**
     * Copy-on-write because the handler thread registers and removes clients while the main thread
     * broadcasts to them.
     */
    private val clients = CopyOnWriteArrayList<Messenger>()

    /**
     * Last (enabled, updatingStatus) pair sent. It goes (false,true) on start, (true,false) once
     * the session is ready, (true,true) while stopping and (false,false) after hardStop, and a
     * newly registered client is told it at once.
     */
    private var cachedStatus = false to false


    /**
     * Fields are set here before any start command or bind can use them; the Messenger's handler
     * runs on handlerThread, so client commands are not handled on the main thread.
     */
    override fun onCreate() {
        super.onCreate()
        torrentsDir = getTorrentsDir(this)
        preferences = Preferences(this)
        mainRepository = (application as App).mainRepository
        serviceMessenger = Messenger(IncomingHandler(handlerThread.looper))
        createNotificationChannel()
    }


    /**
     * A null intent, as after a sticky restart, takes the start branch when the main switch is on;
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return if (intent?.action == ACTION_STOP || !preferences.torrentMainSwitchEnabled) {
            stop()
            START_NOT_STICKY
        } else {
            start()
            START_STICKY
        }
    }


    private fun start() {
        // A second start command while a session exists does nothing.
        if (torrentThread != null) return
        // Шлем бродкаст
        sendNewStatus(false, true)
        // Вынуждены показывать уведомление, чтобы форграунд сервис жил
        startForeground(NOTIFICATION_ID, buildNotification(null))
        // Создаём торрент-поток
        val thread = TorrentThread()

        // Until this coroutine finishes, sessionManager stays null, so commands that arrive
        // earlier return without effect.
        thread.scope.launch {
            // Инициализируем каталог с торрентами
            if (!torrentsDir.exists()) torrentsDir.mkdir()
            // Инициализируем менеджер сессий
            sessionManager = createSessionManager(this)
        }
        torrentThread = thread
    }

    /**
     * The listener is added before start() so no alert is missed. scope is the torrent thread's
     * scope and receives every follow-up job.
     */
    @Suppress("DeferredResultUnused")
    private fun createSessionManager(scope: CoroutineScope): SessionManager = SessionManager().apply {

        addListener(object : AlertListener {
            // Only alerts of these types reach alert().
            override fun types(): IntArray = intArrayOf(
                AlertType.METADATA_RECEIVED.swig(),
                AlertType.METADATA_FAILED.swig(),
                AlertType.SAVE_RESUME_DATA.swig(),
                AlertType.SAVE_RESUME_DATA_FAILED.swig(),
                AlertType.TORRENT_FINISHED.swig(),
                AlertType.PIECE_FINISHED.swig(),
                AlertType.READ_PIECE.swig()
            )

            // Alerts that carry no torrent, have an invalid handle, or belong to a torrent with no
            // recorded movie id are ignored; both add paths fill movieIds before downloading so
            // metadata alerts match.
            override fun alert(alert: Alert<*>) {
                val torrentAlert = alert as? TorrentAlert
                val handle = torrentAlert?.handle()
                if (handle == null || !handle.isValid) return
                val hash = handle.infoHash().toHex()
                val movieId = movieIds[hash] ?: return
                // One lock name per torrent, prefixed so it stays apart from lock names sent by
                // clients.
                val lockKey = "saving_metadata_${hash}"
                when (alert) {
                    is MetadataReceivedAlert -> {
                        // The lock holds the service up while resume data, including the info
                        // dictionary, is saved; the answer comes back as SaveResumeDataAlert or
                        // SaveResumeDataFailedAlert, and both release this lock.
                        stopLocks.add(lockKey)
                        handle.saveResumeData(TorrentHandle.SAVE_INFO_DICT)
                    }

                    is MetadataFailedAlert -> {
                        // Clients receive null metadata as the failure signal.
                        broadcastMetadata(scope, hash, movieId, null)
                    }

                    is SaveResumeDataAlert -> {
                        // The resume parameters are written out as a torrent file buffer holding
                        // the info dictionary; these are the bytes TorrentInfo(it.metadata) parses
                        // when the torrent is restored.
                        val metadata = Vectors.byte_vector2bytes(
                            libtorrent.write_torrent_file_buf_ex(alert.params().swig())
                        )
                        broadcastMetadata(scope, hash, movieId, metadata)
                        // The database write runs on the IO dispatcher so it does not block the
                        // alert callback.
                        scope.launch(Dispatchers.IO) {
                            // А тут мы сохраняем метаданные в базу
                            mainRepository.saveTorrentMetadata(hash, movieId, metadata)
                        }
                        // The lock is released before the stop check, otherwise the check would
                        // always see it held.
                        stopLocks.remove(lockKey)
                        stopIfNeeded(this@apply, scope)
                    }

                    is SaveResumeDataFailedAlert -> {
                        broadcastMetadata(scope, hash, movieId, null)
                        stopLocks.remove(lockKey)
                        stopIfNeeded(this@apply, scope)
                    }

                    is TorrentFinishedAlert -> {
                        // Здесь можно определить, что торрент завершил загрузку
                        stopIfNeeded(this@apply, scope)
                    }

                    is PieceFinishedAlert -> {
                        // remove returns true only for the side that takes the pair out, so a
                        // requested piece is read once even if CMD_READ_PIECE is handling it at
                        // the same time.
                        val pieceNum = alert.pieceIndex()
                        if (piecesToRead.remove(hash to pieceNum)) handle.readPiece(pieceNum)
                    }

                    is ReadPieceAlert -> {
                        val piece = alert.piece()
                        // The native buffer is copied into a Java byte array through JNA so the
                        // bytes can be placed in a Bundle; a size of 0 gives an empty array.
                        val pointer = Pointer(alert.bufferPtr())
                        val size = alert.size()
                        val byteArray = ByteArray(size)
                        pointer.read(0L, byteArray, 0, size)
                        broadcastPiece(hash, piece, byteArray, scope)
                    }

                }
            }
        })

        // Можно указать различные настройки
        val settings = SettingsPack.defaultSettings().anonymousMode(false)
        // Default settings with anonymous mode turned off.
        start(SessionParams(settings))

        // Restoring and polling run on the torrent thread, and only the repository read moves to
        // the IO dispatcher.
        scope.launch {
            // Загружаем сохранённые торренты
            withContext(Dispatchers.IO) { mainRepository.getAllTorrents() }.forEach {
                // Индексируем id фильма (или сериала) по хешу торрента
                // Эти данные нужны, чтоб отправлять обновленные метаданные
                movieIds[it.hash] = it.movieId
                val torrentInfo = TorrentInfo(it.metadata)
                // For example, selectedFiles [0, 2] with 4 files gives DEFAULT, IGNORE, DEFAULT,
                // IGNORE.
                val priorities = getPriorities(it.selectedFiles, torrentInfo.numFiles())
                download(torrentInfo, torrentsDir, null, priorities, null, downloadFlags)
                // If the handle cannot be found, the torrent is added without the extra trackers.
                val handle = find(Sha1Hash.parseHex(it.hash)) ?: return@forEach
                ADDITIONAL_TRACKERS.forEach { tracker -> handle.addTracker(AnnounceEntry(tracker)) }

            }

            // Шлем бродкаст о том, что менеджер сессий запустился
            launch(Dispatchers.Main) { sendNewStatus(true, false) }
            // Once a second the notification is refreshed on the main thread, and per-torrent
            // status is gathered on the torrent thread; the loop ends when the session stops
            // running or the scope is cancelled during delay.
            while (isRunning) {
                launch(Dispatchers.Main) {
                    val stats = stats()
                    updateNotification(stats)
                }
                broadcastInfo(this@apply, this)
                // Повсюду используем delay здесь и ниже вместо sleep уже потому,
                // что работаем внутри корутины, а не в отдельном потоке
                delay(1000L)
            }
        }

    }


    /**
     * Posts to the main dispatcher so that every broadcast leaves from one thread; a null metadata
     * array tells clients the fetch failed.
     */
    private fun broadcastMetadata(scope: CoroutineScope, hash: String, movieId: String, metadata: ByteArray?) {
        scope.launch(Dispatchers.Main) {
            val data = Bundle().apply {
                putString(EXTRA_HASH, hash)
                putString(EXTRA_MOVIE_ID, movieId)
                putByteArray(EXTRA_METADATA, metadata)
            }
            broadcastMessage(MSG_METADATA_FETCHED, data)
        }
    }

    /**
     * Works on the raw handles, and torrents with no metadata yet are skipped. The status array is
     * ordered connections, seeds, peers, uploads, and clients read it by index. For 3 pieces with
     * the first two done, pieces is [true, true, false].
     */
    private fun broadcastInfo(sessionManager: SessionManager, scope: CoroutineScope) {
        val handles = sessionManager.swig().get_torrents()
        for (i in 0 until handles.size) {
            val handle = handles[i]

            val torrentInfo = handle.torrent_file_ptr() ?: continue
            val hash = handle.info_hash().to_hex()

            val numPieces = torrentInfo.num_pieces()

            val torrentStatus = handle.status()
            val status = intArrayOf(
                torrentStatus.getNum_connections(),
                torrentStatus.getNum_seeds(),
                torrentStatus.getNum_peers(),
                torrentStatus.getNum_uploads(),
            )

            val pieces = BooleanArray(numPieces) {
                handle.have_piece(it)
            }

            scope.launch(Dispatchers.Main) {
                val data = Bundle().apply {
                    putString(EXTRA_HASH, hash)
                    putIntArray(EXTRA_STATUS, status)
                    putBooleanArray(EXTRA_PIECES, pieces)
                }

                broadcastMessage(MSG_TORRENT_STATUS, data)
            }
        }
    }

    /**
     * Sends the piece bytes to every client on the main dispatcher; the array is put into the
     * Bundle as it is.
     */
    private fun broadcastPiece(
        hash: String,
        piece: Int,
        data: ByteArray,
        scope: CoroutineScope
    ) {
        scope.launch(Dispatchers.Main) {
            val bundle = Bundle().apply {
                putString(EXTRA_HASH, hash)
                putInt(EXTRA_PIECE_NUMBER, piece)
                putByteArray(EXTRA_PIECE_DATA, data)
            }
            broadcastMessage(MSG_PIECE_READ, bundle)
        }

    }


    /**
     * This does nothing unless the preference is on. After a one-second delay it stops the service
     * only if no stop lock is held, the session still runs and every torrent reports finished. An
     * empty torrent list also leads to a stop.
     */
    private fun stopIfNeeded(manager: SessionManager, scope: CoroutineScope) {
        if (!preferences.torrentStopOnDownloadFinish) return
        scope.launch {
            delay(1000L)
            if (stopLocks.isNotEmpty() || !manager.isRunning) return@launch
            val list = manager.swig().get_torrents()
            for (i in 0 until list.size) {
                if (list[i].status().getIs_finished()) continue
                return@launch
            }
            // Here stop() is called from the torrent thread, and it hands the session shutdown and
            // thread close to its own coroutine.
            stop()
        }

    }

    /**
     * Without a torrent thread only hardStop runs. Otherwise clients see (true,true), and the
     * notification shows the stopping text because stats is null while sessionManager is still
     * set. torrentThread is cleared so a new start() is not blocked.
     */
    private fun stop() {
        val thread = this.torrentThread
        if (thread == null) hardStop()
        else {
            sendNewStatus(true, true)
            updateNotification(null)
            torrentThread = null
            // Останавливаем менеджер сессий в потоке torrentThread.dispatcher
            CoroutineScope(Dispatchers.Default).launch {
                // The session is stopped on the thread that created it and that runs every other
                // session call; the thread is closed only after that, on the main thread, and
                // hardStop follows.
                withContext(thread.dispatcher) {
                    sessionManager?.stop()
                    sessionManager = null
                }
                withContext(Dispatchers.Main) {
                    thread.close()
                    hardStop()
                }
            }
        }
    }


    internal fun hardStop() {
        // STOP_FOREGROUND_REMOVE exists only from API 24; older versions use the boolean overload
        // to remove the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(STOP_FOREGROUND_REMOVE)
        else stopForeground(true)
        stopSelf()
        sendNewStatus(false, false)
    }

    /**
     * Null stats marks a transition: the starting text while sessionManager is null, the stopping
     * text otherwise. With stats it counts unfinished torrents (two torrents with one finished
     * give 1), shows the download and upload rates, and adds a stop button.
     */
    private fun buildNotification(stats: SessionStats?) = NotificationCompat.Builder(this, CHANNEL_ID).apply {

        setContentTitle("Торрент-клиент")

        if (stats == null) {
            if (sessionManager == null) setContentText("Запуск…")
            else setContentText("Остановка…")
        } else {
            val numActiveDownloads = sessionManager?.swig()?.get_torrents()?.let {
                var count = 0
                for (i in 0 until it.size) if (!it[i].status().getIs_finished()) count++
                count
            } ?: 0
            setContentText(
                "Активных загрузок: $numActiveDownloads" +
                        "\n" +
                        listOf(
                            "↓" to stats.downloadRate(),
                            "↑" to stats.uploadRate()
                        ).joinToString(separator = " | ") { (symbol, rate) ->
                            "$symbol ${Utils.formatBytes(rate)}/с"
                        }
            )
            val intent = Intent(this@TorrentService, TorrentService::class.java).apply {
                action = ACTION_STOP

            }

            // FLAG_CANCEL_CURRENT replaces the pending intent on every rebuild, and FLAG_IMMUTABLE
            // satisfies the mutability flag that newer Android versions require.
            val stopIntent = PendingIntent.getService(
                this@TorrentService,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            )
            addAction(R.drawable.ic_clear, "Остановить", stopIntent)
        }

        setSmallIcon(R.drawable.ic_notification)

        // An ongoing notification cannot be swiped away while the foreground service runs.
        setOngoing(true)

    }.build()


    private fun createNotificationChannel() {
        // Channels exist only from Android O; creating a channel that already exists changes
        // nothing, so calling this in each onCreate is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NotificationManager::class.java)
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Торрент-клиент",
                NotificationManager.IMPORTANCE_LOW
            )
            manager?.createNotificationChannel(channel)
        }
    }

    /**
     * Posting under NOTIFICATION_ID replaces the current notification in place.
     */
    internal fun updateNotification(stats: SessionStats?) {
        val notification = buildNotification(stats)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Sends the last recorded status to a single client only.
     */
    private fun sendCachedStatus(client: Messenger) {
        val msg = Message.obtain(null, MSG_STATUS_UPDATED)
        val data = Bundle().apply {
            putBoolean(EXTRA_ENABLED, cachedStatus.first)
            putBoolean(EXTRA_UPDATING_STATUS, cachedStatus.second)
        }
        msg.data = data
        sendToClient(client, msg)
    }

    internal fun sendNewStatus(enabled: Boolean, updatingStatus: Boolean) {
        // The pair is recorded before broadcasting so clients registering later get the same
        // state.
        cachedStatus = enabled to updatingStatus
        val data = Bundle().apply {
            putBoolean(EXTRA_ENABLED, enabled)
            putBoolean(EXTRA_UPDATING_STATUS, updatingStatus)
        }
        broadcastMessage(MSG_STATUS_UPDATED, data)
    }

    private fun broadcastMessage(msg: Int, data: Bundle) {
        // Each client gets its own copy from Message.obtain(broadcastMsg), because a sent Message
        // cannot be reused.
        val broadcastMsg = Message.obtain(null, msg)
        broadcastMsg.data = data
        // A CopyOnWriteArrayList iterates over a snapshot, so sendToClient may remove clients
        clients.forEach {
            sendToClient(it, Message.obtain(broadcastMsg))
        }
    }

    private fun sendToClient(client: Messenger, reply: Message) {
        try {
            client.send(reply)
        } catch (e: RemoteException) {
            // A RemoteException means the client's side is gone, so it is dropped from the list.
            clients.remove(client)
        }
    }

    /**
     * Inner so it can reach the service's state; it runs on handlerThread, and the return
     * statements below leave handleMessage when a required extra is missing.
     */
    @SuppressLint("HandlerLeak")
    inner class IncomingHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Registration needs replyTo, and the new client gets the cached status right
                // away.
                CMD_REGISTER_CLIENT -> msg.replyTo?.let {
                    clients.add(it)
                    sendCachedStatus(it)
                }

                CMD_UNREGISTER_CLIENT -> msg.replyTo?.let { clients.remove(it) }

                CMD_ADD_STOP_LOCK -> {
                    val lock = msg.data.getString(EXTRA_STOP_LOCK) ?: return
                    stopLocks.add(lock)
                }

                // Removing a lock may allow a stop, but this is checked only when a session and
                // its thread exist.
                CMD_REMOVE_STOP_LOCK -> {
                    val lock = msg.data.getString(EXTRA_STOP_LOCK) ?: return
                    stopLocks.remove(lock)
                    val sessionManager = sessionManager ?: return
                    val scope = torrentThread?.scope ?: return
                    stopIfNeeded(sessionManager, scope)
                }

                CMD_ADD_MAGNET -> {
                    val magnet = msg.data.getString(EXTRA_MAGNET) ?: return
                    val movieId = msg.data.getString(EXTRA_MOVIE_ID) ?: return
                    torrentThread?.scope?.launch {
                        // If no hash can be taken from the link, nothing is added; the movie id is
                        // recorded before the download so the metadata alerts can be matched.
                        val hash = Utils.hashFromMagnetLink(magnet) ?: return@launch
                        movieIds[hash] = movieId
                        sessionManager?.download(magnet, torrentsDir, downloadFlags)
                        val handle = sessionManager?.find(Sha1Hash.parseHex(hash))
                        ADDITIONAL_TRACKERS.forEach { tracker ->
                            handle?.addTracker(AnnounceEntry(tracker))
                        }
                    }
                }

                CMD_UPDATE_SELECTED_FILES -> {
                    val hash = msg.data.getString(EXTRA_HASH) ?: return
                    // filesList holds file indices to download; files not listed are ignored.
                    val filesList = msg.data.getIntArray(EXTRA_FILES_LIST) ?: return
                    torrentThread?.scope?.launch {
                        val sessionManager = sessionManager ?: return@launch
                        val handle = sessionManager.find(Sha1Hash.parseHex(hash)) ?: return@launch
                        // Before the metadata there are no files to choose from
                        val numFiles = handle.torrentFile()?.numFiles() ?: return@launch
                        val priorities = getPriorities(filesList.toList(), numFiles)
                        handle.prioritizeFiles(priorities)
                    }
                }

                CMD_READ_PIECE -> {
                    val hash = msg.data.getString(EXTRA_HASH) ?: return
                    // getInt returns 0 when the extra is missing, so the request then falls on
                    // piece 0.
                    val pieceNum = msg.data.getInt(EXTRA_PIECE_NUMBER)
                    // The manager is read on the handler thread before the launch and used from
                    // the torrent thread.
                    val sessionManager= sessionManager ?: return
                    torrentThread?.scope?.launch {
                        val handle = sessionManager.find(Sha1Hash.parseHex(hash)) ?: return@launch
                        // The piece is remembered before the check, so a piece that finishes in
                        // between is read by the PieceFinishedAlert handler. Whichever side
                        // removes the pair reads it, once.
                        piecesToRead.add(hash to pieceNum)
                        if(handle.havePiece(pieceNum)) {
                            if (piecesToRead.remove(hash to pieceNum)) handle.readPiece(pieceNum)
                        } else {
                            // A missing piece gets top priority and a zero deadline; the
                            // PieceFinishedAlert handler reads it once it arrives.
                            handle.piecePriority(pieceNum, Priority.TOP_PRIORITY)
                            handle.setPieceDeadline(pieceNum,0)
                        }
                    }
                }

                CMD_DELETE -> {
                    // Removes the torrent from the session and deletes its downloaded files.
                    val hash = msg.data.getString(EXTRA_HASH) ?: return
                    torrentThread?.scope?.launch {
                        val handle = sessionManager?.find(Sha1Hash.parseHex(hash))
                        if(handle != null) sessionManager?.remove(handle, SessionHandle.DELETE_FILES)
                    }

                }


                else -> super.handleMessage(msg)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Every client binds to the same Messenger, so all commands go through one
        // IncomingHandler.
        return serviceMessenger.binder
    }

    override fun stopService(name: Intent?): Boolean {
        return super.stopService(name)
    }

    override fun onDestroy() {
        // quitSafely lets messages already due run before the looper stops.
        handlerThread.quitSafely()
        super.onDestroy()
    }

    /**
     * Each file index gets DEFAULT if listed and IGNORE otherwise; listed indices outside 0 until
     * numFiles have no effect, and an empty list ignores every file.
     */
    internal fun getPriorities(selectedFiles: List<Int>, numFiles: Int) =
        Array(numFiles) { if (selectedFiles.contains(it)) Priority.DEFAULT else Priority.IGNORE }

}
