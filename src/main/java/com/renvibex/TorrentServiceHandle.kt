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
    private var bound = false

    private var serviceMessenger : Messenger? = null

    /**
     * First is enabled, second is updating_status. Both stay false until the service answers the
     * -1 request sent on connect.
     */
    private val _clientStatus = MutableStateFlow<Pair<Boolean, Boolean>>(false to false)
    val clientStatus: StateFlow<Pair<Boolean, Boolean>> = _clientStatus.asStateFlow()
    /**
     * replay = 1 keeps the latest reply for collectors that subscribe later.
     */
    private val _metadataFlow = MutableSharedFlow<Triple<String, String, ByteArray?>>(replay = 1)
    val metadataFlow: SharedFlow<Triple<String, String, ByteArray?>> = _metadataFlow.asSharedFlow()
    private val _torrentsStatuses = MutableSharedFlow<Triple<String, IntArray, BooleanArray>>(replay = 1)
    val torrentsStatuses: SharedFlow<Triple<String, IntArray, BooleanArray>> = _torrentsStatuses.asSharedFlow()
    private val _piecesFlow = MutableSharedFlow<Triple<String, Int, ByteArray>>(replay = 1)
    val piecesFlow: SharedFlow<Triple<String, Int, ByteArray>> = _piecesFlow.asSharedFlow()
    /**
     * The handler runs on the main looper, so every flow below is updated on the main thread.
     */
    private val replyMessenger = Messenger(IncomingReplyHandler(_clientStatus, _metadataFlow, _torrentsStatuses, _piecesFlow))
    private val connection = object: ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            serviceMessenger = Messenger(service)
            bound = true
            // Ask the service for its current client status
            serviceMessenger?.send(newMessage(-1))
        }

        // Clearing both fields makes isReadyToSendMessages false, so later commands are dropped
        // until the service connects again.
        override fun onServiceDisconnected(arg0: ComponentName) {
            serviceMessenger = null
            bound = false
        }

    }

    /**
     * This binding stays until close() unbinds it.
     */
    init {
        applicationContext.bindService(
            Intent(applicationContext, TorrentService::class.java),
            connection, Context.BIND_AUTO_CREATE)
    }

    private fun isReadyToSendMessages() = serviceMessenger != null && bound

    /**
     * Started means enabled and not updating, as reported by the service.
     */
    val isClientStarted get() = isReadyToSendMessages() && clientStatus.value == (true to false)

    fun requestFilesForMagnet(link: String, movieId: String) {
        sendMessage(-5, bundleOf(
            "magnet" to link,
            "movie_id" to movieId
        ))
    }

    fun setFilesToDownload(hash: String, selectedFiles: List<Int>) {
        sendMessage(-6, bundleOf(
            "hash" to hash,
            "files_list" to selectedFiles.toIntArray()
        ))
    }

    fun readPiece(hash: String, piece: Int) {
        sendMessage(-7, bundleOf(
            "hash" to hash,
            "piece_number" to piece
        ))
    }

    fun delete(hash: String) {
        sendMessage(-8, bundleOf(
            "hash" to hash
        ))
    }

    fun holdClient(lockId: String) {
        sendMessage(-3, bundleOf("stop_lock" to lockId))
    }

    fun unholdClient(lockId: String) {
        sendMessage(-4, bundleOf("stop_lock" to lockId))
    }

    private fun sendMessage(cmd: Int, bundle: Bundle) {
        // Commands sent before the connection completes, or after a disconnect, are dropped, not
        // queued.
        if (!isReadyToSendMessages()) return
        val msg = newMessage(cmd)
        msg.data = bundle
        serviceMessenger?.send(msg)
    }

    fun close() {
        applicationContext.unbindService(connection)
    }

    /**
     * Every outgoing message carries replyTo so the service's answers reach IncomingReplyHandler.
     */
    private fun newMessage(cmd: Int) = Message.obtain(null, cmd).apply {
        replyTo = replyMessenger
    }

    private class IncomingReplyHandler(
        private val clientStatus: MutableStateFlow<Pair<Boolean, Boolean>>,
        private val metadataFlow: MutableSharedFlow<Triple<String, String, ByteArray?>>,
        private val torrentsStatuses: MutableSharedFlow<Triple<String, IntArray, BooleanArray>>,
        private val piecesFlow: MutableSharedFlow<Triple<String, Int, ByteArray>>
    ): Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                // Client status
                1 -> {
                    // Missing keys read as false.
                    val enabled = msg.data.getBoolean("enabled", false)
                    val updating = msg.data.getBoolean("updating_status", false)
                    clientStatus.value = enabled to updating
                }
                // Magnet metadata
                2 -> {
                    // A reply missing a required field is dropped without emitting anything.
                    val hash = msg.data.getString("hash") ?: return
                    val movieId = msg.data.getString("movie_id") ?: return
                    // May be null; the null is emitted as is.
                    val metadata = msg.data.getByteArray("metadata")
                    metadataFlow.tryEmit(Triple(hash, movieId, metadata))
                }
                // Torrent status and downloaded pieces
                3 -> {
                    val hash = msg.data.getString("hash") ?: return
                    val status = msg.data.getIntArray("status") ?: return
                    val pieces = msg.data.getBooleanArray("pieces") ?: return
                    torrentsStatuses.tryEmit(Triple(hash, status, pieces))
                }
                // Piece data
                4 -> {
                    val hash = msg.data.getString("hash") ?: return
                    // getInt returns 0 when the key is absent, so a missing number is emitted as
                    // piece 0.
                    val pieceNumber = msg.data.getInt("piece_number")
                    val pieceData = msg.data.getByteArray("piece_data") ?: return
                    piecesFlow.tryEmit(Triple(hash, pieceNumber, pieceData))
                }
                else -> super.handleMessage(msg)
            }
        }
    }

}
