/*
 * Receives Twilio's track publication callbacks for the local participant and only writes log
 * lines. Audio and video successes are logged at debug level. Their failures are logged at error
 * level with the exception in the message text.
 */
package com.melmeza.nectar.ui.main.room

import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalAudioTrackPublication
import com.twilio.video.LocalDataTrack
import com.twilio.video.LocalDataTrackPublication
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.LocalVideoTrackPublication
import com.twilio.video.TwilioException
import timber.log.Timber

class LocalParticipantListener : LocalParticipant.Listener {
    override fun onAudioTrackPublished(
        localParticipant: LocalParticipant,
        localAudioTrackPublication: LocalAudioTrackPublication
    ) {
        Timber.d("Local participant audio track published")
    }

    override fun onAudioTrackPublicationFailed(
        localParticipant: LocalParticipant,
        localAudioTrack: LocalAudioTrack,
        twilioException: TwilioException
    ) {
        // The exception is only interpolated into the string through its toString, so the log
        // shows its class and message but no stack trace.
        Timber.e("Local participant audio track publication failed: $twilioException")
    }

    /**
     * Data track publication results are accepted silently; neither success nor failure writes a
     * log line or changes any state.
     */
    override fun onDataTrackPublished(
        localParticipant: LocalParticipant,
        localDataTrackPublication: LocalDataTrackPublication
    ) {

    }

    override fun onDataTrackPublicationFailed(
        localParticipant: LocalParticipant,
        localDataTrack: LocalDataTrack,
        twilioException: TwilioException
    ) {

    }

    override fun onVideoTrackPublished(
        localParticipant: LocalParticipant,
        localVideoTrackPublication: LocalVideoTrackPublication
    ) {
        Timber.d("Local participant video track published")
    }

    override fun onVideoTrackPublicationFailed(
        localParticipant: LocalParticipant,
        localVideoTrack: LocalVideoTrack,
        twilioException: TwilioException
    ) {
        // Same pattern as the audio failure: message text only, no throwable passed to Timber.
        Timber.e("Local participant video track publication failed: $twilioException")
    }
}
