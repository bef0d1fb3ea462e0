// Stand-in for Twilio Video's participants (see Video.kt): a local participant publishes its
// tracks to the room; every other client sees it as a remote participant with those tracks
// subscribed, and hears when they are enabled, disabled or unpublished.
package com.twilio.video

class LocalParticipant internal constructor(val sid: String) {

    interface Listener {
        fun onAudioTrackPublished(localParticipant: LocalParticipant, localAudioTrackPublication: LocalAudioTrackPublication)
        fun onAudioTrackPublicationFailed(localParticipant: LocalParticipant, localAudioTrack: LocalAudioTrack, twilioException: TwilioException)
        fun onDataTrackPublished(localParticipant: LocalParticipant, localDataTrackPublication: LocalDataTrackPublication)
        fun onDataTrackPublicationFailed(localParticipant: LocalParticipant, localDataTrack: LocalDataTrack, twilioException: TwilioException)
        fun onVideoTrackPublished(localParticipant: LocalParticipant, localVideoTrackPublication: LocalVideoTrackPublication)
        fun onVideoTrackPublicationFailed(localParticipant: LocalParticipant, localVideoTrack: LocalVideoTrack, twilioException: TwilioException)
    }

    private var listener: Listener? = null
    private val audio = mutableListOf<LocalAudioTrackPublication>()
    private val video = mutableListOf<LocalVideoTrackPublication>()
    private val mirrors = mutableListOf<RemoteParticipant>()

    /**
     * The identity is the same string as the sid here, whereas in Twilio Video the identity comes
     * from the access token and differs from the participant's sid.
     */
    val identity: String
        get() = sid

    val videoTracks: List<LocalVideoTrackPublication>
        get() = video.toList()

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun publishTrack(localAudioTrack: LocalAudioTrack): Boolean {
        if (audio.any { it.localAudioTrack == localAudioTrack }) return false
        val publication = LocalAudioTrackPublication(localAudioTrack)
        audio += publication
        mirrors.forEach { it.published(localAudioTrack) }
        // Publishing succeeds at once and reaches every mirrored client, and no publication-failed
        // callback is ever invoked; in Twilio Video publishing goes through the server and can
        // fail.
        Video.post { listener?.onAudioTrackPublished(this, publication) }
        return true
    }

    fun publishTrack(localVideoTrack: LocalVideoTrack): Boolean {
        if (video.any { it.localVideoTrack == localVideoTrack }) return false
        val publication = LocalVideoTrackPublication(localVideoTrack)
        video += publication
        mirrors.forEach { it.published(localVideoTrack) }
        Video.post { listener?.onVideoTrackPublished(this, publication) }
        return true
    }

    /**
     * Only video tracks can be unpublished here, while Twilio Video's local participant also
     * unpublishes audio and data tracks.
     */
    fun unpublishTrack(localVideoTrack: LocalVideoTrack): Boolean {
        if (!video.removeAll { it.localVideoTrack == localVideoTrack }) return false
        localVideoTrack.mirrors.forEach { (remote, publication) -> remote.unpublished(publication) }
        localVideoTrack.mirrors.clear()
        return true
    }

    /** How another client in the room sees this participant. */
    internal fun mirror(): RemoteParticipant {
        val remote = RemoteParticipant(this)
        mirrors += remote
        audio.forEach { remote.published(it.localAudioTrack) }
        video.forEach { remote.published(it.localVideoTrack) }
        return remote
    }

    internal fun forget(remote: RemoteParticipant) {
        mirrors -= remote
        audio.forEach { it.localAudioTrack.mirrors.remove(remote) }
        video.forEach { it.localVideoTrack.mirrors.remove(remote) }
    }
}

class RemoteParticipant internal constructor(internal val source: LocalParticipant) {

    interface Listener {
        fun onAudioTrackPublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication)
        fun onAudioTrackUnpublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication)
        fun onAudioTrackSubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack)
        fun onAudioTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, twilioException: TwilioException)
        fun onAudioTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack)
        fun onAudioTrackEnabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication)
        fun onAudioTrackDisabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication)
        fun onVideoTrackPublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication)
        fun onVideoTrackUnpublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication)
        fun onVideoTrackSubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack)
        fun onVideoTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, twilioException: TwilioException)
        fun onVideoTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack)
        fun onVideoTrackEnabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication)
        fun onVideoTrackDisabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication)
        fun onDataTrackPublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication)
        fun onDataTrackUnpublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication)
        fun onDataTrackSubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack)
        fun onDataTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, twilioException: TwilioException)
        fun onDataTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack)
    }

    private var listener: Listener? = null
    private val audio = mutableListOf<RemoteAudioTrackPublication>()
    private val video = mutableListOf<RemoteVideoTrackPublication>()

    val identity: String
        get() = source.identity

    val remoteAudioTracks: List<RemoteAudioTrackPublication>
        get() = audio.toList()

    val remoteVideoTracks: List<RemoteVideoTrackPublication>
        get() = video.toList()

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    internal fun published(track: LocalAudioTrack) {
        // Each client gets its own new track sid for the same local track, whereas in Twilio Video
        // the server gives a published track one sid that every subscriber sees.
        val publication = RemoteAudioTrackPublication(Video.newSid("MT"), RemoteAudioTrack(track.isEnabled))
        track.mirrors[this] = publication
        audio += publication
        // Published and subscribed arrive together in one posted block, and no subscription-failed
        // callback is ever invoked; in Twilio Video subscription comes later from the server and
        // can fail.
        Video.post {
            listener?.onAudioTrackPublished(this, publication)
            listener?.onAudioTrackSubscribed(this, publication, publication.remoteAudioTrack)
        }
    }

    internal fun published(track: LocalVideoTrack) {
        val publication = RemoteVideoTrackPublication(Video.newSid("MT"), RemoteVideoTrack(track.isEnabled))
        track.mirrors[this] = publication
        video += publication
        Video.post {
            listener?.onVideoTrackPublished(this, publication)
            listener?.onVideoTrackSubscribed(this, publication, publication.remoteVideoTrack)
        }
    }

    internal fun unpublished(publication: RemoteVideoTrackPublication) {
        video -= publication
        Video.post {
            listener?.onVideoTrackUnsubscribed(this, publication, publication.remoteVideoTrack)
            listener?.onVideoTrackUnpublished(this, publication)
        }
    }

    internal fun enabled(publication: RemoteAudioTrackPublication, enabled: Boolean) {
        publication.remoteAudioTrack.enabledState = enabled
        Video.post {
            if (enabled) listener?.onAudioTrackEnabled(this, publication)
            else listener?.onAudioTrackDisabled(this, publication)
        }
    }

    internal fun enabled(publication: RemoteVideoTrackPublication, enabled: Boolean) {
        publication.remoteVideoTrack.enabledState = enabled
        Video.post {
            if (enabled) listener?.onVideoTrackEnabled(this, publication)
            else listener?.onVideoTrackDisabled(this, publication)
        }
    }
}
