// Stand-in for Twilio Video's room service (its native libraries cannot load on the JVM and its
// rooms live on Twilio's servers): a plain in-memory service. Clients that connect with the same
// token share one room and see each other as remote participants; callbacks come on the main looper.
package com.twilio.video

import android.content.Context
import android.os.Handler
import android.os.Looper

object Video {
    private val rooms = mutableMapOf<String, MutableList<Room>>()
    private var nextSid = 0

    @JvmStatic
    fun connect(context: Context, connectOptions: ConnectOptions, roomListener: Room.Listener): Room =
        Room(connectOptions.accessToken, roomListener).also { room -> post { join(room) } }

    private fun join(room: Room) {
        if (room.token.isBlank()) {
            room.state = Room.State.DISCONNECTED
            room.listener.onConnectFailure(room, TwilioException(TwilioException.ACCESS_TOKEN_INVALID, "Invalid access token"))
            return
        }
        val local = LocalParticipant(newSid("PA"))
        room.localParticipant = local
        val peers = rooms.getOrPut(room.token) { mutableListOf() }
        for (peer in peers) {
            room.remotes += peer.localParticipant!!.mirror()
            val remote = local.mirror()
            peer.remotes += remote
            peer.listener.onParticipantConnected(peer, remote)
        }
        peers += room
        room.state = Room.State.CONNECTED
        room.listener.onConnected(room)
    }

    internal fun leave(room: Room) {
        val peers = rooms[room.token] ?: return
        if (!peers.remove(room)) return
        val local = room.localParticipant!!
        for (remote in room.remotes) remote.source.forget(remote)
        for (peer in peers) {
            val remote = peer.remotes.first { it.source == local }
            peer.remotes -= remote
            local.forget(remote)
            peer.listener.onParticipantDisconnected(peer, remote)
        }
        room.remotes.clear()
        room.state = Room.State.DISCONNECTED
        room.listener.onDisconnected(room, null)
    }

    internal fun newSid(prefix: String) = prefix + (++nextSid).toString().padStart(32, '0')

    internal fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

class ConnectOptions private constructor(internal val accessToken: String) {
    class Builder(private val accessToken: String) {
        fun build() = ConnectOptions(accessToken)
    }
}

class Room internal constructor(internal val token: String, internal val listener: Listener) {

    enum class State { CONNECTING, CONNECTED, DISCONNECTED }

    interface Listener {
        fun onConnected(room: Room)
        fun onConnectFailure(room: Room, twilioException: TwilioException)
        fun onDisconnected(room: Room, twilioException: TwilioException?)
        fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant)
        fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant)
    }

    var state = State.CONNECTING
        internal set

    var localParticipant: LocalParticipant? = null
        internal set

    internal val remotes = mutableListOf<RemoteParticipant>()

    val remoteParticipants: List<RemoteParticipant>
        get() = remotes.toList()

    fun disconnect() {
        Video.post { Video.leave(this) }
    }
}

class TwilioException(val code: Int, message: String) : Exception(message) {
    companion object {
        const val ACCESS_TOKEN_INVALID = 20101
    }
}
