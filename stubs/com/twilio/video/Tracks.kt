// Stand-in for Twilio Video's tracks and publications (see Video.kt). A local track that is
// published keeps, for each client that sees it, the remote publication standing for it there.
package com.twilio.video

import android.content.Context
import tvi.webrtc.VideoSink

abstract class Track internal constructor(internal var enabledState: Boolean) {
    val isEnabled: Boolean
        get() = enabledState
}

abstract class VideoTrack internal constructor(enabled: Boolean) : Track(enabled) {
    private val attached = mutableListOf<VideoSink>()

    val sinks: List<VideoSink>
        get() = attached.toList()

    fun addSink(videoSink: VideoSink) {
        if (videoSink !in attached) attached += videoSink
    }

    fun removeSink(videoSink: VideoSink) {
        attached -= videoSink
    }
}

class LocalVideoTrack private constructor(
    enabled: Boolean,
    private val videoCapturer: CameraCapturer
) : VideoTrack(enabled) {
    internal val mirrors = mutableMapOf<RemoteParticipant, RemoteVideoTrackPublication>()

    fun enable(enabled: Boolean) {
        enabledState = enabled
        mirrors.forEach { (remote, publication) -> remote.enabled(publication, enabled) }
    }

    /**
     * Only stops the capturer; in Twilio Video release also frees the track's native memory, after
     * which the track is no longer usable.
     */
    fun release() {
        videoCapturer.stopCapture()
    }

    companion object {
        @JvmStatic
        fun create(context: Context, enabled: Boolean, videoCapturer: CameraCapturer, name: String) =
            LocalVideoTrack(enabled, videoCapturer).also { videoCapturer.startCapture() }
    }
}

class RemoteVideoTrack internal constructor(enabled: Boolean) : VideoTrack(enabled)

class LocalAudioTrack private constructor(enabled: Boolean) : Track(enabled) {
    internal val mirrors = mutableMapOf<RemoteParticipant, RemoteAudioTrackPublication>()

    fun enable(enabled: Boolean) {
        enabledState = enabled
        mirrors.forEach { (remote, publication) -> remote.enabled(publication, enabled) }
    }

    fun release() {
        mirrors.clear()
    }

    companion object {
        @JvmStatic
        fun create(context: Context, enabled: Boolean, name: String) = LocalAudioTrack(enabled)
    }
}

class RemoteAudioTrack internal constructor(enabled: Boolean) : Track(enabled)

class LocalDataTrack private constructor()

class RemoteDataTrack private constructor()

class LocalAudioTrackPublication internal constructor(val localAudioTrack: LocalAudioTrack)

class LocalVideoTrackPublication internal constructor(val localVideoTrack: LocalVideoTrack) {
    val videoTrack: VideoTrack
        get() = localVideoTrack
}

class LocalDataTrackPublication private constructor()

class RemoteAudioTrackPublication internal constructor(val trackSid: String, val remoteAudioTrack: RemoteAudioTrack) {
    val isTrackEnabled: Boolean
        get() = remoteAudioTrack.isEnabled
    /**
     * Always true here; in Twilio Video it stays false until the track is subscribed.
     */
    val isTrackSubscribed = true
}

class RemoteVideoTrackPublication internal constructor(val trackSid: String, val remoteVideoTrack: RemoteVideoTrack) {
    val isTrackEnabled: Boolean
        get() = remoteVideoTrack.isEnabled
    val isTrackSubscribed = true
}

class RemoteDataTrackPublication private constructor(val trackSid: String) {
    val isTrackEnabled = false
    val isTrackSubscribed = false
}
