/*
 * Robolectric tests that drive an incoming video call from push message to hang-up. A push reaches
 * the messaging service, which starts the incoming-call notification service. That service's
 * foreground notification and the activity intent it starts are then handed to MainActivity, whose
 * destination and views are asserted. Every helper uses one ActivityController, created in the
 * @Before step for a verified user, so each test starts on the verify-complete screen. The call
 * tests join a second Video client to the same room and compare what each side sees of the other's
 * tracks.
 */
package com.melmeza.nectar

import android.Manifest
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessagingService
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.model.Invite
import com.melmeza.nectar.services.IncomingCallNotificationService
import com.melmeza.nectar.services.NectarFirebaseMessagingService
import com.melmeza.nectar.services.OngoingCallService
import com.melmeza.nectar.ui.main.room.ParticipantController
import com.twilio.video.CameraCapturer
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class CallTest : AppTest() {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun verifiedUserOnHome() {
        // Preferences are set before launch() because the first destination is chosen from them.
        // With no stored number and no verified flag, the app would open on registration instead.
        app.direct.instance<NectarPreferences>().apply {
            language = "en"
            phoneNumber = "6502530000"
            verified = true
        }
        controller = launch()
    }

    /**
     * Null when the nav controller has no current destination, so an assertEquals against a
     * fragment id fails rather than throws.
     */
    private fun destination() = navController(activity).currentDestination?.id

    private fun view(id: Int) = activity.findViewById<View>(id)

    private fun click(id: Int) {
        view(id).performClick()
        idle()
    }

    /**
     * Only for ImageView ids, since the cast throws otherwise. createdFromResId is the resource
     * the shadow recorded for the drawable, which lets toggle icons be compared by resource id.
     */
    private fun drawableOf(id: Int) = shadowOf((view(id) as ImageView).drawable).createdFromResId

    private fun push(vararg data: Pair<String, String>) {
        // Mimics a delivered data message: each pair becomes a string extra. onStartCommand runs
        // directly on a freshly created service.
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        Robolectric.buildService(NectarFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /** Runs the service with the next intent the app started it with. */
    private fun runNextServiceIntent(): IncomingCallNotificationService {
        // Takes the oldest start request the app recorded, so successive calls walk through them
        // in order. The service is returned after it has handled its onStartCommand.
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(IncomingCallNotificationService::class.java, intent).create()
            .startCommand(0, 1).get()
    }

    /** The activity intent with this action that the app started last, skipping earlier ones. */
    private fun startedActivity(action: String) =
        generateSequence { shadowOf(app).nextStartedActivity }.last { it.action == action }

    private fun deliverIncomingCall() {
        // The incoming-call service must already have run, because this reads the activity intent
        // it started. With none recorded, the sequence is empty and last throws
        // NoSuchElementException.
        controller.newIntent(startedActivity(IncomingCallNotificationService.ACTION_INCOMING_CALL))
        idle()
    }

    private fun acceptCall(token: String) {
        // Camera and microphone are granted before the intent arrives, so the accept handling runs
        // with both already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Builds what the accept action carries: ACTION_ACCEPT plus an Invite whose second
        // argument is the room token. An empty token is used later to reach the error path.
        controller.newIntent(
            Intent(activity, MainActivity::class.java).setAction(IncomingCallNotificationService.ACTION_ACCEPT)
                .putExtra(IncomingCallNotificationService.INCOMING_CALL_INVITE, Invite("Officer Diaz", token))
        )
        idle()
    }

    /**
     * Listener for the second client acting as caller. It records only that it connected and which
     * remote participant left, which the end-call test compares with the app's identity.
     */
    private class CallerListener : Room.Listener {
        var connected = false
        var remoteLeft: RemoteParticipant? = null
        override fun onConnected(room: Room) { connected = true }
        override fun onConnectFailure(room: Room, twilioException: TwilioException) = Unit
        override fun onDisconnected(room: Room, twilioException: TwilioException?) = Unit
        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) = Unit
        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) { remoteLeft = remoteParticipant }
    }

    /**
     * The caller's camera track needs a capturer listener, but the test never reads frames, so
     * every callback is ignored.
     */
    private val noCamera = object : CameraCapturer.Listener {
        override fun onFirstFrameAvailable() = Unit
        override fun onCameraSwitched(newCameraId: String) = Unit
        override fun onError(errorCode: Int) = Unit
    }

    @Test
    fun pushRingsAndAcceptOpensTheCallWithTheInvite() {
        // A push with both callerId and roomAccessToken must start the notification service in the
        // foreground on the incoming-call channel.
        push("callerId" to "Officer Diaz", "roomAccessToken" to "room-9")
        val service = runNextServiceIntent()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("incoming_call_notification_channel", notification.channelId)
        // The content view is a RemoteViews. apply inflates it under a throwaway FrameLayout so
        // its title and buttons can be found by id.
        val content = notification.contentView.apply(activity, FrameLayout(activity))
        assertEquals("Incoming video call from Officer Diaz", content.findViewById<TextView>(R.id.notification_title).text)
        assertTrue(content.findViewById<View>(R.id.btnAccept) != null && content.findViewById<View>(R.id.btnDecline) != null)

        deliverIncomingCall()
        assertEquals(R.id.incomingCallFragment, destination())
        assertEquals("Officer Diaz", (view(R.id.incoming_description) as TextView).text)

        click(R.id.accept_call)
        assertEquals(R.id.callFragment, destination())
        assertEquals("Officer Diaz", (view(R.id.department_title) as TextView).text)
        // Accepting sends the notification service a stop-foreground request. It is the next
        // queued start because runNextServiceIntent already consumed the first one.
        assertEquals(IncomingCallNotificationService.ACTION_STOP_FOREGROUND, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun declineRejectAndIncompletePushStopRinging() {
        push("callerId" to "Officer Diaz", "roomAccessToken" to "room-9b")
        runNextServiceIntent()
        deliverIncomingCall()

        // Declining returns to the home screen and queues a stop request. Running that request
        // shows the service both left the foreground and stopped itself.
        click(R.id.decline_call)
        assertEquals(R.id.verifyCompleteFragment, destination())
        val stopped = runNextServiceIntent()
        assertTrue(shadowOf(stopped).isForegroundStopped && shadowOf(stopped).isStoppedBySelf)

        // Sends ACTION_REJECT straight to the service, as the notification's decline button would.
        // The service stops itself and starts the activity with ACTION_REJECT, which must leave
        // the screen unchanged.
        val reject = Intent(app, IncomingCallNotificationService::class.java).setAction(IncomingCallNotificationService.ACTION_REJECT)
        val rejected = Robolectric.buildService(IncomingCallNotificationService::class.java, reject).create().startCommand(0, 1).get()
        assertTrue(shadowOf(rejected).isStoppedBySelf)
        controller.newIntent(startedActivity(IncomingCallNotificationService.ACTION_REJECT))
        idle()
        assertEquals(R.id.verifyCompleteFragment, destination())

        // A push without roomAccessToken must start no service, so nothing is queued.
        push("callerId" to "Officer Diaz")
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun videoCallConnectsShowsTheCallerAndControlsLocalTracks() {
        val audioManager = app.getSystemService(AudioManager::class.java)
        acceptCall("room-10")
        // Joining the room is asynchronous. The audio mode switching to MODE_IN_COMMUNICATION
        // marks the app's side as in the call.
        waitUntil("the app in the room") { audioManager.mode == AudioManager.MODE_IN_COMMUNICATION }
        val ongoingCall = OngoingCallService::class.java.name
        // Reads queued start requests until one names OngoingCallService. any stops at the first
        // match, so later requests stay queued.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == ongoingCall })

        val callerListener = CallerListener()
        // The caller connects with the same string the app was given as its token, so both clients
        // end up in one room.
        val caller = Video.connect(app, ConnectOptions.Builder("room-10").build(), callerListener)
        idle()
        val callerAudio = LocalAudioTrack.create(app, true, "caller-mic")
        caller.localParticipant!!.publishTrack(LocalVideoTrack.create(app, true, CameraCapturer(app, "0", noCamera), "caller-camera"))
        caller.localParticipant!!.publishTrack(callerAudio)
        idle()
        // Once the caller's video and audio are published, the caller's video view shows and both
        // the status and no-audio indicators are hidden.
        assertEquals(View.VISIBLE, view(R.id.officer_videoview).visibility)
        assertEquals(View.GONE, view(R.id.officer_videoview_status).visibility)
        assertEquals(View.GONE, view(R.id.officer_videoview_no_audio).visibility)
        // Disabling only the caller's audio must bring back the no-audio indicator while the video
        // stays.
        callerAudio.enable(false)
        idle()
        assertEquals(View.VISIBLE, view(R.id.officer_videoview_no_audio).visibility)

        // single throws unless the caller sees exactly one remote participant, the app.
        val appSeenByCaller = caller.remoteParticipants.single()
        // Muting swaps the icon and disables the app's audio track as the caller sees it.
        click(R.id.mute_button)
        assertEquals(R.drawable.ic_c_video_call_bar_1b_mute_toggled, drawableOf(R.id.mute_button))
        assertFalse(appSeenByCaller.remoteAudioTracks.single().isTrackEnabled)

        // After one click the caller still sees the app's video track enabled and the local
        // preview is mirrored. After a second click the icon is toggled and the track is disabled.
        click(R.id.disable_camera)
        assertTrue(appSeenByCaller.remoteVideoTracks.single().isTrackEnabled)
        assertTrue((view(R.id.citizen_videoview) as VideoView).getMirror())
        click(R.id.disable_camera)
        assertEquals(R.drawable.ic_c_video_call_bar_2b_camera_toggled, drawableOf(R.id.disable_camera))
        assertFalse(appSeenByCaller.remoteVideoTracks.single().isTrackEnabled)

        // Switching the camera source turns off mirroring on the local preview.
        click(R.id.flip_camera_source_button)
        assertFalse((view(R.id.citizen_videoview) as VideoView).getMirror())

        // Hanging up must return home, restore MODE_NORMAL, give up the same audio focus request
        // that was taken, show the caller the app leaving, and stop OngoingCallService.
        click(R.id.end_call_button)
        assertEquals(R.id.verifyCompleteFragment, destination())
        assertEquals(AudioManager.MODE_NORMAL, audioManager.mode)
        val focus = shadowOf(audioManager)
        assertEquals(focus.lastAudioFocusRequest.audioFocusRequest, focus.lastAbandonedAudioFocusRequest)
        assertEquals(appSeenByCaller.identity, callerListener.remoteLeft?.identity)
        assertEquals(ongoingCall, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun callerLeavingEndsTheCallAndBlankTokenFails() {
        acceptCall("room-11")
        val caller = Video.connect(app, ConnectOptions.Builder("room-11").build(), CallerListener())
        idle()
        // The caller published no video, so a fresh ParticipantController given its local
        // participant returns null for the local video track.
        assertNull(ParticipantController().apply { localParticipant = caller.localParticipant }.localParticipantVideoTrack())
        // The caller leaving alone is enough to end the app's call and return home.
        caller.disconnect()
        idle()
        assertEquals(R.id.verifyCompleteFragment, destination())

        // An empty token shows the video-call error toast and leaves the app on the home screen.
        acceptCall("")
        assertTrue(toastShown(activity.getString(R.string.video_call_error)))
        assertEquals(R.id.verifyCompleteFragment, destination())
    }
}
