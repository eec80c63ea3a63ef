/*
 * Binds to TorrentService on construction and talks to it through Messenger objects: public
 * methods pack a command and its arguments into a Bundle, and every outgoing message carries
 * replyMessenger so the service can answer. Replies are decoded by IncomingReplyHandler on the
 * main thread and published through one state flow and three shared flows. Commands issued before
 * the connection is up, or after it drops, are discarded without notice, and close releases the
 * binding.
 */
package com.renvibex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class TorrentServiceHandle(private val applicationContext: Context) {
    /**
     * Set together with serviceMessenger in the connection callbacks; both must hold before
     * anything is sent.
     */
    private var bound = false

    private var serviceMessenger : Messenger? = null

    /**
     * Holds the enabled flag then the updating flag from MSG_STATUS_UPDATED, both false until the
     * service reports.
     */
    private val _clientStatus = MutableStateFlow<Pair<Boolean, Boolean>>(false to false)
    val clientStatus: StateFlow<Pair<Boolean, Boolean>> = _clientStatus.asStateFlow()
    /**
     * A replay of one hands the latest value to a collector that subscribes after it was emitted;
     * the two flows below behave the same.
     */
    private val _metadataFlow = MutableSharedFlow<Triple<String, String, ByteArray?>>(replay = 1)
    val metadataFlow: SharedFlow<Triple<String, String, ByteArray?>> = _metadataFlow.asSharedFlow()
    private val _torrentsStatuses = MutableSharedFlow<Triple<String, IntArray, BooleanArray>>(replay = 1)
    val torrentsStatuses: SharedFlow<Triple<String, IntArray, BooleanArray>> = _torrentsStatuses.asSharedFlow()
    private val _piecesFlow = MutableSharedFlow<Triple<String, Int, ByteArray>>(replay = 1)
    val piecesFlow: SharedFlow<Triple<String, Int, ByteArray>> = _piecesFlow.asSharedFlow()
    /**
     * Created once and attached to every outgoing message, so all replies reach the same handler
     * and flows.
     */
    private val replyMessenger = Messenger(IncomingReplyHandler(_clientStatus, _metadataFlow, _torrentsStatuses, _piecesFlow))
    private val connection = object: ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            serviceMessenger = Messenger(service)
            bound = true
            // Ask the service for its current client status
            serviceMessenger?.send(newMessage(TorrentService.CMD_REGISTER_CLIENT))
        }

        // Clearing the messenger makes sendMessage drop commands until the service connects again.
        override fun onServiceDisconnected(arg0: ComponentName) {
            serviceMessenger = null
            bound = false
        }

    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; connecting is asynchronous, so the messenger
     * is still null when the constructor returns.
     */
    init {
        applicationContext.bindService(
            Intent(applicationContext, TorrentService::class.java),
            connection, Context.BIND_AUTO_CREATE)
    }

    private fun isReadyToSendMessages() = serviceMessenger != null && bound

    /**
     * True only when connected and the pair is (true, false); a service reporting (true, true)
     * while updating gives false.
     */
    val isClientStarted get() = isReadyToSendMessages() && clientStatus.value == (true to false)

    /**
     * No result is returned here; metadata replies arrive on metadataFlow, each tagged with a hash
     * and a movie id.
     */
    fun requestFilesForMagnet(link: String, movieId: String) {
        sendMessage(TorrentService.CMD_ADD_MAGNET, bundleOf(
            TorrentService.EXTRA_MAGNET to link,
            TorrentService.EXTRA_MOVIE_ID to movieId
        ))
    }

    /**
     * The selection travels as an IntArray under EXTRA_FILES_LIST alongside the torrent hash.
     */
    fun setFilesToDownload(hash: String, selectedFiles: List<Int>) {
        sendMessage(TorrentService.CMD_UPDATE_SELECTED_FILES, bundleOf(
            TorrentService.EXTRA_HASH to hash,
            TorrentService.EXTRA_FILES_LIST to selectedFiles.toIntArray()
        ))
    }

    /**
     * The bytes come back later as a MSG_PIECE_READ reply on piecesFlow.
     */
    fun readPiece(hash: String, piece: Int) {
        sendMessage(TorrentService.CMD_READ_PIECE, bundleOf(
            TorrentService.EXTRA_HASH to hash,
            TorrentService.EXTRA_PIECE_NUMBER to piece
        ))
    }

    fun delete(hash: String) {
        sendMessage(TorrentService.CMD_DELETE, bundleOf(
            TorrentService.EXTRA_HASH to hash
        ))
    }

    /**
     * unholdClient removes the lock by the same id string, so the two calls are matched by lockId.
     */
    fun holdClient(lockId: String) {
        sendMessage(TorrentService.CMD_ADD_STOP_LOCK, bundleOf(TorrentService.EXTRA_STOP_LOCK to lockId))
    }

    fun unholdClient(lockId: String) {
        sendMessage(TorrentService.CMD_REMOVE_STOP_LOCK, bundleOf(TorrentService.EXTRA_STOP_LOCK to lockId))
    }

    private fun sendMessage(cmd: Int, bundle: Bundle) {
        // Returns without sending or reporting anything when not connected, so callers cannot tell
        // whether a command went out.
        if (!isReadyToSendMessages()) return
        val msg = newMessage(cmd)
        msg.data = bundle
        serviceMessenger?.send(msg)
    }

    /**
     * Unbinds the connection made in init; the flows keep their last values.
     */
    fun close() {
        applicationContext.unbindService(connection)
    }

    /**
     * Message.obtain takes a message from the platform pool, and replyTo is set here for every
     * message, including the registration sent on connect.
     */
    private fun newMessage(cmd: Int) = Message.obtain(null, cmd).apply {
        replyTo = replyMessenger
    }

    /**
     * Tied to the main looper, so every flow update runs on the main thread whatever thread the
     * service replies from.
     */
    private class IncomingReplyHandler(
        private val clientStatus: MutableStateFlow<Pair<Boolean, Boolean>>,
        private val metadataFlow: MutableSharedFlow<Triple<String, String, ByteArray?>>,
        private val torrentsStatuses: MutableSharedFlow<Triple<String, IntArray, BooleanArray>>,
        private val piecesFlow: MutableSharedFlow<Triple<String, Int, ByteArray>>
    ): Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                // Client status
                TorrentService.MSG_STATUS_UPDATED -> {
                    val enabled = msg.data.getBoolean(TorrentService.EXTRA_ENABLED, false)
                    val updating = msg.data.getBoolean(TorrentService.EXTRA_UPDATING_STATUS, false)
                    clientStatus.value = enabled to updating
                }
                // Magnet metadata
                TorrentService.MSG_METADATA_FETCHED -> {
                    // A reply missing hash or movie id is ignored, while missing metadata is still
                    // emitted as null.
                    val hash = msg.data.getString(TorrentService.EXTRA_HASH) ?: return
                    val movieId = msg.data.getString(TorrentService.EXTRA_MOVIE_ID) ?: return
                    val metadata = msg.data.getByteArray(TorrentService.EXTRA_METADATA)
                    metadataFlow.tryEmit(Triple(hash, movieId, metadata))
                }
                // Torrent status and downloaded pieces
                TorrentService.MSG_TORRENT_STATUS -> {
                    // All three fields are required; if any is absent the reply is dropped without
                    // emitting.
                    val hash = msg.data.getString(TorrentService.EXTRA_HASH) ?: return
                    val status = msg.data.getIntArray(TorrentService.EXTRA_STATUS) ?: return
                    val pieces = msg.data.getBooleanArray(TorrentService.EXTRA_PIECES) ?: return
                    torrentsStatuses.tryEmit(Triple(hash, status, pieces))
                }
                // Piece data
                TorrentService.MSG_PIECE_READ -> {
                    val hash = msg.data.getString(TorrentService.EXTRA_HASH) ?: return
                    // getInt yields 0 when the key is absent, so only a missing hash or data drops
                    // the reply.
                    val pieceNumber = msg.data.getInt(TorrentService.EXTRA_PIECE_NUMBER)
                    val pieceData = msg.data.getByteArray(TorrentService.EXTRA_PIECE_DATA) ?: return
                    piecesFlow.tryEmit(Triple(hash, pieceNumber, pieceData))
                }
                else -> super.handleMessage(msg)
            }
        }
    }

}
