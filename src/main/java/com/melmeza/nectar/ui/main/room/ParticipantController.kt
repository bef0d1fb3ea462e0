/*
 * Tracks the local participant and a map of remote participant models keyed by identity. Each
 * model holds that participant's current video track and at most one attached sink. The removal
 * paths detach a model's sink from its track before the model is dropped. setVideoTrack only
 * replaces the stored track reference.
 */
package com.melmeza.nectar.ui.main.room

import com.twilio.video.LocalParticipant
import com.twilio.video.RemoteParticipant
import com.twilio.video.VideoTrack
import tvi.webrtc.VideoSink

/**
 * Class to keep track of participants and their video tracks
 */
class ParticipantController {
    /**
     * Equality and copy cover remoteParticipant and videoTrack only, because sink is declared in
     * the body.
     */
    data class RemoteParticipantModel(
        val remoteParticipant: RemoteParticipant,
        var videoTrack: VideoTrack?
    ) {
        val identity: String get() = remoteParticipant.identity
        var sink: VideoSink? = null

        /**
         * The sink is recorded even when videoTrack is null, and in that case nothing is attached
         * to any track.
         */
        fun addSink(sink: VideoSink) {
            this.sink = sink
            videoTrack?.addSink(sink)
        }

        fun removeSink(sink: VideoSink) {
            videoTrack?.removeSink(sink)
            this.sink = null
        }
    }

    var localParticipant: LocalParticipant? = null
    fun localParticipantOnlyParticipant() =
        localParticipant != null && remoteParticipantMap.isEmpty()

    fun localParticipantVideoTrack(): VideoTrack? {
        // Uses only the first published local video track; null when none is published.
        return localParticipant?.videoTracks?.firstOrNull()?.videoTrack
    }

    private val remoteParticipantMap = mutableMapOf<String, RemoteParticipantModel>()

    fun findRemoteParticipant(identity: String): RemoteParticipantModel? {
        // Scans every entry linearly and gives the same result as getRemoteParticipantModel.
        return remoteParticipantMap.entries.firstOrNull { identity == it.key }?.value
    }

    fun removeRemoteParticipant(model: RemoteParticipantModel) =
        removeRemoteParticipant(model.remoteParticipant.identity)

    fun removeRemoteParticipant(identity: String) {
        // An unknown identity removes nothing and detaches nothing.
        val model = remoteParticipantMap.remove(identity)
        model?.let {
            model.sink?.let { sink ->
                model.removeSink(sink)
            }
        }
    }

    fun addRemoteParticipant(model: RemoteParticipantModel) {
        // An existing entry with the same identity is replaced without detaching its sink.
        remoteParticipantMap[model.identity] = model
    }

    fun removeAllParticipants() {
        // Sinks are detached before the map is cleared, while the models are still reachable.
        remoteParticipantMap.values.forEach { model ->
            model.sink?.let { model.removeSink(it) }
        }
        remoteParticipantMap.clear()
    }

    /**
     * Does nothing when the identity is not in the map.
     */
    fun setVideoTrack(identity: String, videoTrack: VideoTrack?) {
        getRemoteParticipantModel(identity)?.apply {
            this.videoTrack = videoTrack
        }
    }

    fun getRemoteParticipantModel(identity: String): RemoteParticipantModel? {
        return remoteParticipantMap[identity]
    }
}
