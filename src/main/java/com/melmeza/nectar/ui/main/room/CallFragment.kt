/*
 * Runs one video call screen: it reads an invite from its arguments, switches the device audio
 * into call mode, and reacts to room events that the view model publishes. A CONNECTED state
 * publishes the local tracks, takes audio focus and attaches views for remote participants. A
 * DISCONNECTED state undoes the audio changes and navigates away. Remote video goes to one remote
 * view through ParticipantController models keyed by participant identity, and the local camera
 * renders into the caller view. The camera track is released in onStop and rebuilt in onStart.
 * Connection starts only from the permission flow in onStart, and only while no room is cached.
 */
package com.melmeza.nectar.ui.main.room

import android.Manifest
import android.app.AlertDialog
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.melmeza.nectar.R
import com.melmeza.nectar.databinding.FragmentCallBinding
import com.melmeza.nectar.model.Invite
import com.melmeza.nectar.model.RoomEvent
import com.melmeza.nectar.ui.main.BaseFragment
import com.melmeza.nectar.utils.CameraCapturerUtil
import com.melmeza.nectar.utils.isPermissionGranted
import com.melmeza.nectar.utils.navigateTry
import com.shashank.sony.fancytoastlib.FancyToast
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalAudioTrackPublication
import com.twilio.video.LocalDataTrack
import com.twilio.video.LocalDataTrackPublication
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.LocalVideoTrackPublication
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import kotlin.properties.Delegates
import org.kodein.di.instance
import timber.log.Timber

/**
 * CallFragment handles a video call using Twilio's Video SDK. This controller
 * manages the interactions with call events and updates remote sink connections with [ParticipantController]
 * and manages state for audio/video and connections. It also sets up the microphone, speaker
 * and audio focus settings for the call.
 */
class CallFragment : BaseFragment(), View.OnClickListener {

    /**
     * Track names passed when the local camera and microphone tracks are created.
     */
    companion object {
        private const val CAMERA_TRACK_NAME = "camera"
        private const val MIC_TRACK_NAME = "microphone"
    }

    /**
     * The store and factory come from the two providers passed here. The delegate is lazy, so the
     * view model is first resolved in onViewCreated, when roomEvents is observed.
     */
    private val viewModel: RoomViewModel by createViewModelLazy(
        RoomViewModel::class,
        CallFragmentViewModelStoreProvider(CallFragmentSupplier(this)),
        factoryProducer = CallFragmentFactoryProvider(this, null)
    )
    /**
     * Holds the local participant and the remote participant models, looked up by identity. Every
     * remote sink and video track change in this fragment goes through it.
     */
    private val participantController: ParticipantController = ParticipantController()

    /**
     * Injected through Kodein. Speaker, mode, mute and focus changes for the call are all made on
     * this instance.
     */
    private val audioManager: AudioManager by instance()

    /**
     * Filled in addParticipantViews from the local participant's sid, or from the stub below when
     * the sid is null.
     */
    private var localParticipantSid: String = ""
    /**
     * Fallback written into localParticipantSid when the local participant has no sid.
     */
    private val LOCAL_PARTICIPANT_STUB_SID: String = ""

    /**
     * Assigned in onViewCreated before the room event observer is registered, so the disconnect
     * and failure paths can navigate.
     */
    private lateinit var navController: NavController

    /**
     * Cached from the last room event that carried a room, and cleared on DISCONNECTED. Being null
     * means no call is in progress, so both permission paths will start a connection.
     */
    private var room: Room? = null
    /**
     * Set only from the invite argument in onCreate. It must be set before requestPermissions or
     * the permission callback calls connectToRoom, or the lateinit read throws.
     */
    private lateinit var roomToken: String
    /**
     * Set from the same invite and shown as the title in onViewCreated, so the same precondition
     * applies.
     */
    private lateinit var callerId: String

    /**
     * Taken from the room in initializeRoom and cleared on DISCONNECTED. Publishing and listener
     * setup do nothing while it is null.
     */
    private var localParticipant: LocalParticipant? = null
    /**
     * Created by the view model in setupLocalVideoTrack. It is released and nulled in onStop and
     * onDestroy.
     */
    private var localVideoTrack: LocalVideoTrack? = null
    /**
     * Created once in setupLocalAudio, and only while null. It is released in onDestroy.
     */
    private var localAudioTrack: LocalAudioTrack? = null
    /**
     * Null until a CameraSwitched event arrives or renderLocalParticipant defaults it to the front
     * camera. It decides whether the local preview is mirrored.
     */
    private var currCameraSource: CameraCapturerUtil.Source? = null
    /**
     * Drives the local no-audio overlay and the mute button image. It also sets the enabled state
     * of a newly created audio track (enabled = !isAudioMuted).
     */
    private var isAudioMuted: Boolean = false
    /**
     * Same role for video: a new camera track starts disabled when true, and the no-video
     * placeholder shows when true.
     */
    private var isVideoMuted: Boolean = false
    /**
     * Set by removeCameraTrack when onStop releases a live camera track. onStart rebuilds the
     * track only while this is true and camera permission is granted.
     */
    private var restoreLocalVideoCameraTrack: Boolean = false

    /**
     * notNull delegate: reading it before assignment throws. It is written in onViewCreated and
     * again in setAudioFocus(true), and read when focus is given up.
     */
    private var savedAudioMode: Int by Delegates.notNull()

    /**
     * The remaining saved* fields keep the device state from before the call, so
     * setAudioFocus(false) can put it back.
     */
    private var savedIsSpeakerPhoneOn = false
    private var savedIsMicrophoneMute = false
    /**
     * Replaced in onViewCreated by the activity's current stream. That read is null when no
     * activity is attached, and the restore path then falls back to STREAM_VOICE_CALL.
     */
    private var savedVolumeControlStream: Int? = AudioManager.STREAM_VOICE_CALL
    /**
     * Kept so that the same request object can be abandoned on API 26+. It stays null below API
     * 26, where the legacy calls are used.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    private var _binding: FragmentCallBinding? = null // This property is only valid between onCreateView and onDestroyView.
    /**
     * Non-null view accessor; reading it after onDestroyView has nulled _binding throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered against this fragment's lifecycle, so it is removed with the fragment. Back
        // sends the task to the background instead of leaving the call. With false, moveTaskToBack
        // only acts when this activity is the root of its task.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.moveTaskToBack(false)
            }
        })

        // API 33 added the typed getParcelable; older releases fall back to the deprecated untyped
        // overload with the same key.
        val invite = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("INCOMING_CALL_INVITE", Invite::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("INCOMING_CALL_INVITE")
        }
        // Init room token and caller name from passed argument
        invite?.let {
            // When no invite is present, roomToken and callerId stay uninitialized.
            roomToken = it.roomToken
            callerId = it.callerId
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root view itself.
        _binding = FragmentCallBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = findNavController()

        // default audio manager settings for the call; the speaker state is saved before the
        // call turns the speaker on, so the disconnect path can restore it.
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn
        audioManager.isSpeakerphoneOn = true
        // First capture of the mode. setAudioFocus(true) captures it again just before switching
        // to MODE_IN_COMMUNICATION.
        savedAudioMode = audioManager.mode
        // Null when the fragment has no activity; setVolumeControl(false) then restores
        // STREAM_VOICE_CALL.
        savedVolumeControlStream = activity?.volumeControlStream

        // set fragment listeners to button clicks
        binding.flipCameraSourceButton.setOnClickListener(this@CallFragment)
        // The four buttons share one listener; onClick tells them apart by view id.
        binding.endCallButton.setOnClickListener(this@CallFragment)
        binding.disableCamera.setOnClickListener(this@CallFragment)
        binding.muteButton.setOnClickListener(this@CallFragment)

        // Requires callerId to have been set in onCreate.
        binding.departmentTitle.text = callerId

        // set room event observer to bind room state to view
        viewModel.roomEvents.observe(viewLifecycleOwner) { roomEvent: RoomEvent? ->
            bindRoomEvents(roomEvent)
        }
    }

    /**
     * bindRoomEvents binds room events to viewer state; a null event is ignored. It sets the room
     * instance and handles state updates based on room event state.
     * It updates view elements based on state via binding.
     */
    private fun bindRoomEvents(roomEvent: RoomEvent?) {
        // The observer is tied to viewLifecycleOwner, so binding is live whenever this runs.
        roomEvent?.let { event ->
            if (event.room != null) {
                // An event without a room keeps the cached room, so later events still act on the
                // same call.
                room = event.room
            }
            // With no room cached, the event is dropped entirely. That includes Connecting and
            // ConnectFailure when no earlier event carried a room.
            room?.let { currentRoom ->
                when (roomEvent) {
                    is RoomEvent.RoomState -> {
                        // Only CONNECTED and DISCONNECTED change anything; other states are
                        // ignored.
                        when (currentRoom.state) {
                            // connected: show the waiting status and initialize the room,
                            // disconnected: tear down the call and leave the screen
                            Room.State.CONNECTED -> {
                                binding.officerVideoviewStatus.setImageResource(R.drawable.ic_8_video_call_waiting_to_connect)
                                // initializeRoom publishes tracks, takes audio focus and attaches
                                // participant views.
                                initializeRoom()
                            }
                            Room.State.DISCONNECTED -> {
                                // Runs before room is nulled, because removeParticipants does
                                // nothing without a room.
                                removeParticipants()
                                localParticipant = null
                                // Keeps the controller's copy of the local participant in step
                                // with this fragment's field.
                                participantController.localParticipant = localParticipant
                                room = null
                                // Device audio is restored before navigating away from the call
                                // screen.
                                setAudioFocus(false)
                                navController.navigateTry(R.id.action_callFragment_to_verifyCompleteFragment)
                            }
                            else -> {}
                        }
                    }
                    is RoomEvent.Connecting -> {
                        // show the loading status while connecting
                        binding.officerVideoviewStatus.setImageResource(R.drawable.ic_9_loading_screen)
                    }
                    is RoomEvent.ConnectFailure -> {
                        // The failure path mirrors DISCONNECTED: error toast, participant cleanup,
                        // audio restore, a view model disconnect, then the same navigation target.
                        toastMessage(R.string.video_call_error, Toast.LENGTH_LONG, FancyToast.ERROR).show()
                        removeParticipants()
                        setAudioFocus(false)
                        disconnect()
                        navController.navigateTry(R.id.action_callFragment_to_verifyCompleteFragment)
                    }
                    is RoomEvent.ParticipantConnected -> {
                        // A participant joining after the local side has connected gets its views
                        // here. Participants already present are added by addParticipantViews.
                        addParticipant(roomEvent.remoteParticipant)
                    }
                    is RoomEvent.ParticipantDisconnected -> {
                        // state defaulting
                        binding.officerVideoviewStatus.visibility = VISIBLE
                        binding.officerVideoviewNoAudio.visibility = GONE
                        binding.officerVideoviewStatus.setImageResource(R.drawable.ic_8_video_call_waiting_to_connect)
                        // The departing participant's model is dropped first. Then this side also
                        // disconnects, so any remote participant leaving ends the call here.
                        removeParticipant(roomEvent.remoteParticipant)
                        disconnect()
                    }
                    is RoomEvent.CameraSwitched -> {
                        // Mirror the local preview when the front facing camera is in use
                        val currentCameraSource = roomEvent.newCameraSource
                        // Only the front camera is mirrored; any other source renders unmirrored.
                        binding.callerView.citizenVideoview.setMirror(currentCameraSource == CameraCapturerUtil.Source.FRONT_CAMERA)
                        currCameraSource = currentCameraSource
                    }
                    is RoomEvent.FirstFrameAvailable -> {
                        // Show the local no-video placeholder only while video is muted
                        binding.callerView.citizenVideoviewNoVideo.visibility = if (isVideoMuted) VISIBLE else GONE
                    }
                    else -> {
                        // no other state registered
                    }
                }
            }
        }
    }

    /**
     * Called only on the CONNECTED state. Each step depends on localParticipant, which is set
     * first; with no cached room nothing happens.
     */
    private fun initializeRoom() {
        room?.let {
            Timber.d("Initializing room")
            localParticipant = it.localParticipant
            participantController.localParticipant = localParticipant
            // Publishes whichever local tracks already exist. Tracks created later are published
            // at creation time instead.
            publishLocalTracks()
            // Focus on this participant for the incoming call
            setAudioFocus(true)
            // The same method also runs in onStart, so views are rebuilt after the fragment
            // returns from the background.
            addParticipantViews()
        }
    }

    /**
     * Set the audio focus and if requested, manage the speaker controls.
     */
    private fun setAudioFocus(setFocus: Boolean) {
        if (setFocus) {
            // The mute state is saved before any change so the disconnect path can put the device
            // back as it was; reordering this after setMicrophoneMute would save the unmuted state
            // instead. The speaker state was saved in onViewCreated.
            savedIsMicrophoneMute = audioManager.isMicrophoneMute
            setMicrophoneMute()
            // Replaces the mode saved in onViewCreated with the one current just before the switch
            // below, which is what the release path restores.
            savedAudioMode = audioManager.mode
            requestAudioFocus()
            // MODE_IN_COMMUNICATION is the audio mode for two-way voice calls.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            // Hardware volume keys now adjust the voice call stream.
            setVolumeControl(true)
        } else {
            // Restores the mode saved in the focus branch, or the one from onViewCreated if focus
            // was never taken.
            audioManager.mode = savedAudioMode
            // Focus is given up the way it was requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Does nothing when no request was ever built, for example when focus was never
                // requested.
                audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            } else {
                @Suppress("DEPRECATION")
                audioManager.abandonAudioFocus(null)
            }
            // Speaker and mute go back to the values captured before the call changed them.
            audioManager.isSpeakerphoneOn = savedIsSpeakerPhoneOn
            audioManager.isMicrophoneMute = savedIsMicrophoneMute
            // Also restores the activity's earlier volume key stream.
            setVolumeControl(false)
        }
    }

    /**
     * Requests audio focus for voice communication, using [AudioFocusRequest] on API 26+ and the
     * legacy [AudioManager] focus request below.
     */
    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Voice communication usage with speech content marks this focus request as a call.
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            // Permanent gain that accepts a delayed grant. Focus changes reach an empty listener,
            // so nothing reacts to losing focus during the call.
            val focusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener { i -> }
                    .build()
            audioFocusRequest = focusRequest
            // The result of the request is not checked.
            audioManager.requestAudioFocus(focusRequest)
        } else {
            // Below API 26 the legacy call takes transient focus on the voice call stream with no
            // listener.
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    /**
     * Unmutes the microphone if it is currently muted.
     */
    private fun setMicrophoneMute() {
        // Leaves an already unmuted microphone untouched.
        if (!audioManager.isMicrophoneMute) {
            return
        }
        audioManager.isMicrophoneMute = false
    }

    /**
     * True routes the volume keys to the voice call stream; false restores the saved stream.
     */
    private fun setVolumeControl(setVolumeControl: Boolean) {
        activity?.let { nonNullActivity ->
            nonNullActivity.volumeControlStream = if (setVolumeControl) {
                AudioManager.STREAM_VOICE_CALL
            } else {
                savedVolumeControlStream ?: AudioManager.STREAM_VOICE_CALL
            }
        }
    }

    /**
     * Clears every remote model in the controller, but only while a room is cached.
     */
    private fun removeParticipants() {
        room?.let { participantController.removeAllParticipants() }
    }

    private fun removeParticipant(remoteParticipant: RemoteParticipant) {
        // Identity is the key the controller stores remote models under.
        val remoteParticipantIdentity = remoteParticipant.identity

        // Nothing to remove if the participant is unknown.
        if (participantController.findRemoteParticipant(remoteParticipantIdentity) == null) {
            // Removal is skipped for an identity the controller does not know.
            return
        }

        // Remove the remote participant by identity
        participantController.removeRemoteParticipant(remoteParticipantIdentity)
    }

    /**
     * We add a 'Participant' view given a remote participant
     * assumption is that we have already initialized the room view on add and set participants
     * to [participantController] instance. Manages view state for audio/video for the dispatcher.
     */
    private fun addParticipant(remoteParticipant: RemoteParticipant) {
        // Only the first audio track is checked. With no audio tracks, or a first track that is
        // disabled, the no-audio overlay is shown; with an enabled first track it is hidden.
        val muteVis = if (remoteParticipant.remoteAudioTracks.size > 0 &&
            remoteParticipant.remoteAudioTracks[0].isTrackEnabled
        ) GONE else VISIBLE
        binding.officerVideoviewNoAudio.visibility = muteVis

        // add a view for the participant without video if no video track is published
        val remoteVideoTrackPublications = remoteParticipant.remoteVideoTracks
        // A participant with no video still gets a model with a null track, so
        // onVideoTrackSubscribed can find it by identity later.
        if (remoteVideoTrackPublications.isEmpty()) {
            addParticipantVideoTrack(remoteParticipant, null)
            return
        }

        // add each published video track of the participant
        for (remoteVideoTrackPublication in remoteVideoTrackPublications) {
            // A publication's remoteVideoTrack is null until it is subscribed, so a null track
            // here is handled like the no-video case.
            addParticipantVideoTrack(remoteParticipant, remoteVideoTrackPublication.remoteVideoTrack)
        }
    }

    /**
     * Called once per video publication, so a participant with several publications is registered
     * once for each.
     */
    private fun addParticipantVideoTrack(remoteParticipant: RemoteParticipant, remoteVideoTrack: RemoteVideoTrack?) {
        participantController.addRemoteParticipant(
            ParticipantController.RemoteParticipantModel(remoteParticipant, remoteVideoTrack)
        )
        // With a track present, its sink is attached to the single remote view and the status
        // image is hidden.
        if (remoteVideoTrack != null) {
            participantController.getRemoteParticipantModel(remoteParticipant.identity)
                ?.addSink(binding.officerVideoview)
            binding.officerVideoviewStatus.visibility = GONE
        } else {
            // With no track, the status image switches to the camera-disabled picture.
            binding.officerVideoviewStatus.setImageResource(R.drawable.ic_6a_officer_camera_disabled)
        }

        // Handle track events of the participant connected to the room
        remoteParticipant.setListener(object : RemoteParticipant.Listener {

            // The publish, unpublish and subscription-failure callbacks for audio only log. The
            // no-audio overlay follows the subscribe, unsubscribe, enable and disable events.
            override fun onAudioTrackPublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
                Timber.d(
                    "onAudioTrackPublished: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteAudioTrackPublication.trackSid,
                    remoteAudioTrackPublication.isTrackEnabled,
                    remoteAudioTrackPublication.isTrackSubscribed
                )
            }

            override fun onAudioTrackUnpublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
                Timber.d(
                    "onAudioTrackUnpublished: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteAudioTrackPublication.trackSid,
                    remoteAudioTrackPublication.isTrackEnabled,
                    remoteAudioTrackPublication.isTrackSubscribed
                )
            }

            override fun onAudioTrackSubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack) {
                Timber.d(
                    "onAudioTrackSubscribed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteAudioTrackPublication.trackSid,
                    remoteAudioTrackPublication.isTrackEnabled,
                    remoteAudioTrackPublication.isTrackSubscribed
                )
                // A subscribed audio track means the remote side can be heard, so the overlay is
                // hidden.
                binding.officerVideoviewNoAudio.visibility = GONE
            }

            override fun onAudioTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, twilioException: TwilioException) {
                Timber.d(
                    "onAudioTrackSubscriptionFailed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteAudioTrackPublication.trackSid,
                    remoteAudioTrackPublication.isTrackEnabled,
                    remoteAudioTrackPublication.isTrackSubscribed
                )
            }

            override fun onAudioTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack) {
                Timber.d(
                    "onAudioTrackUnsubscribed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteAudioTrackPublication.trackSid,
                    remoteAudioTrackPublication.isTrackEnabled,
                    remoteAudioTrackPublication.isTrackSubscribed
                )
                // Once the audio is unsubscribed, nothing can be heard, so the overlay is shown
                // again.
                binding.officerVideoviewNoAudio.visibility = VISIBLE
            }

            override fun onAudioTrackEnabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
                Timber.d(
                    "onAudioTrackEnabled: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteAudioTrackPublication.trackSid,
                    remoteAudioTrackPublication.isTrackEnabled,
                    remoteAudioTrackPublication.isTrackSubscribed
                )
                // Enable and disable follow the remote side's own mute toggle.
                binding.officerVideoviewNoAudio.visibility = GONE
            }

            override fun onAudioTrackDisabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication) {
                Timber.d(
                    "onAudioTrackDisabled: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteAudioTrackPublication.trackSid,
                    remoteAudioTrackPublication.isTrackEnabled,
                    remoteAudioTrackPublication.isTrackSubscribed
                )
                binding.officerVideoviewNoAudio.visibility = VISIBLE
            }

            // Video publish, unpublish and subscription-failure events only log; the view changes
            // on subscribe and unsubscribe.
            override fun onVideoTrackPublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
                Timber.d(
                    "onVideoTrackPublished: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteVideoTrackPublication.trackSid,
                    remoteVideoTrackPublication.isTrackEnabled,
                    remoteVideoTrackPublication.isTrackSubscribed
                )
            }

            override fun onVideoTrackUnpublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
                Timber.d(
                    "onVideoTrackUnpublished: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteVideoTrackPublication.trackSid,
                    remoteVideoTrackPublication.isTrackEnabled,
                    remoteVideoTrackPublication.isTrackSubscribed
                )
            }

            override fun onVideoTrackSubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack) {
                Timber.d(
                    "onVideoTrackSubscribed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteVideoTrackPublication.trackSid,
                    remoteVideoTrackPublication.isTrackEnabled,
                    remoteVideoTrackPublication.isTrackSubscribed
                )
                // lookup participant relative to remote participant
                val remoteParticipantObj = participantController
                    .findRemoteParticipant(remoteParticipant.identity)
                // Completes a model that was registered before subscription, for example with a
                // null track from addParticipant. An existing track or sink is left as it is.
                remoteParticipantObj?.let {
                    if (remoteParticipantObj.videoTrack == null) {
                        remoteParticipantObj.videoTrack = remoteVideoTrack
                    }
                    if (remoteParticipantObj.sink == null) {
                        remoteParticipantObj.addSink(binding.officerVideoview)
                    }
                }
                // Shows the remote view even for a participant the controller does not know.
                binding.officerVideoview.visibility = VISIBLE
                binding.officerVideoviewStatus.visibility = GONE
            }

            override fun onVideoTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, twilioException: TwilioException) {
                Timber.d(
                    "onVideoTrackSubscriptionFailed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteVideoTrackPublication.trackSid,
                    remoteVideoTrackPublication.isTrackEnabled,
                    remoteVideoTrackPublication.isTrackSubscribed
                )
            }

            override fun onVideoTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack) {
                Timber.d(
                    "onVideoTrackUnsubscribed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteVideoTrackPublication.trackSid,
                    remoteVideoTrackPublication.isTrackEnabled,
                    remoteVideoTrackPublication.isTrackSubscribed
                )

                // lookup participant relative to remote participant
                val remoteParticipantObj = participantController
                    .findRemoteParticipant(remoteParticipant.identity)
                // remove the sink if one is attached
                remoteParticipantObj?.let {
                    // Detaches the sink first, so the released track stops drawing into the remote
                    // view.
                    if (remoteParticipantObj.sink != null) {
                        remoteParticipantObj.removeSink(remoteParticipantObj.sink!!)
                    }
                }

                // remove remote participant video
                remoteParticipantObj?.let {
                    // Clearing the track lets a later subscription fill it again through the
                    // videoTrack == null check above.
                    remoteParticipantObj.videoTrack = null
                }
                // The camera-disabled image stays until video is subscribed or enabled again.
                binding.officerVideoviewStatus.visibility = VISIBLE
                binding.officerVideoviewStatus.setImageResource(R.drawable.ic_6a_officer_camera_disabled)
            }

            override fun onVideoTrackEnabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
                Timber.d(
                    "onVideoTrackEnabled: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteVideoTrackPublication.trackSid,
                    remoteVideoTrackPublication.isTrackEnabled,
                    remoteVideoTrackPublication.isTrackSubscribed
                )
                // Re-enabled video only hides the status image; the sink stays attached.
                binding.officerVideoviewStatus.visibility = GONE
            }

            override fun onVideoTrackDisabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication) {
                Timber.d(
                    "onVideoTrackDisabled: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteVideoTrackPublication.trackSid,
                    remoteVideoTrackPublication.isTrackEnabled,
                    remoteVideoTrackPublication.isTrackSubscribed
                )
                // A remote video mute shows the same camera-disabled image as an unsubscribe.
                binding.officerVideoviewStatus.visibility = VISIBLE
                binding.officerVideoviewStatus.setImageResource(R.drawable.ic_6a_officer_camera_disabled)
            }

            // Data track callbacks only log; this screen has no data channel handling.
            override fun onDataTrackPublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication) {
                Timber.d(
                    "onDataTrackPublished: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteDataTrackPublication.trackSid,
                    remoteDataTrackPublication.isTrackEnabled,
                    remoteDataTrackPublication.isTrackSubscribed
                )
            }

            override fun onDataTrackUnpublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication) {
                Timber.d(
                    "onDataTrackUnpublished: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteDataTrackPublication.trackSid,
                    remoteDataTrackPublication.isTrackEnabled,
                    remoteDataTrackPublication.isTrackSubscribed
                )
            }

            override fun onDataTrackSubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack) {
                Timber.d(
                    "onDataTrackSubscribed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteDataTrackPublication.trackSid,
                    remoteDataTrackPublication.isTrackEnabled,
                    remoteDataTrackPublication.isTrackSubscribed
                )
            }

            override fun onDataTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, twilioException: TwilioException) {
                Timber.d(
                    "onDataTrackSubscriptionFailed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteDataTrackPublication.trackSid,
                    remoteDataTrackPublication.isTrackEnabled,
                    remoteDataTrackPublication.isTrackSubscribed
                )
            }

            override fun onDataTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack) {
                Timber.d(
                    "onDataTrackUnsubscribed: " +
                        "remoteParticipant: %s, " +
                        "video: %s, " +
                        "enabled: %b, " +
                        "subscribed: %b",
                    remoteParticipant.identity,
                    remoteDataTrackPublication.trackSid,
                    remoteDataTrackPublication.isTrackEnabled,
                    remoteDataTrackPublication.isTrackSubscribed
                )
            }
        })
    }

    /**
     * Runs on first show and on every return from the background.
     */
    override fun onStart() {
        super.onStart()

        // Restore the local video camera track released in onStop
        restoreCameraTrack()

        // Publish local tracks to subscribers and add participant views
        publishLocalTracks()
        // The restored track is published before views are rebuilt. Both steps do nothing until
        // the room has connected.
        addParticipantViews()

        // Request permissions for audio and video
        requestPermissions(listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        ))
    }

    /**
     * Wires the local participant's listener and adds views for remote participants already in the
     * room.
     */
    private fun addParticipantViews() {
        if (room == null || localParticipant == null) {
            // Before CONNECTED there is nothing to attach, so the call ends here.
            return
        }
        // Participants are read from the field, which is re-checked above, so the !! reads are
        // guarded.
        localParticipantSid = localParticipant!!.sid ?: LOCAL_PARTICIPANT_STUB_SID
        // Local publication outcomes are only logged; failures are not surfaced in the UI.
        localParticipant!!.setListener(object : LocalParticipant.Listener {
            override fun onAudioTrackPublished(localParticipant: LocalParticipant, localAudioTrackPublication: LocalAudioTrackPublication) {
                Timber.i("Audio Track published!")
            }

            override fun onAudioTrackPublicationFailed(localParticipant: LocalParticipant, localAudioTrack: LocalAudioTrack, twilioException: TwilioException) {
                Timber.i("Audio track publication failed!")
            }

            override fun onVideoTrackPublished(localParticipant: LocalParticipant, localVideoTrackPublication: LocalVideoTrackPublication) {
                Timber.i("Video Track published!")
            }

            override fun onVideoTrackPublicationFailed(localParticipant: LocalParticipant, localVideoTrack: LocalVideoTrack, twilioException: TwilioException) {
                Timber.i("Video track publication failed!")
            }

            override fun onDataTrackPublished(localParticipant: LocalParticipant, localDataTrackPublication: LocalDataTrackPublication) {
                Timber.i("Data Track published!")
            }

            override fun onDataTrackPublicationFailed(localParticipant: LocalParticipant, localDataTrack: LocalDataTrack, twilioException: TwilioException) {
                Timber.i("Data track publication failed!")
            }
        })
        // Covers participants who joined before this device connected. Later arrivals come through
        // ParticipantConnected.
        val remoteParticipants = room?.remoteParticipants
        remoteParticipants?.forEach { participant ->
            addParticipant(participant)
        }
    }

    /**
     * Requests permission for a given set of microphone and video permissions. When all are
     * already granted it sets up local audio, starts the call service and connects to the room.
     * @param permissions enables for audio/video permission request list handling
     */
    private fun requestPermissions(permissions: List<String>) {
        // requireContext throws when the fragment is detached; it is only reached from onStart and
        // the audio toggle.
        val context = requireContext()
        // handle permission granted, start viewmodel and connect to room
        if (permissions.all { context.isPermissionGranted(it) }) {
            setupLocalAudio()
            viewModel.startService()
            // The room check stops a second connection when onStart runs again during a live call.
            if (room == null) {
                // Launch the connection to the room
                viewModel.connectToRoom(roomToken)
            }
            return
        }

        // how many rational handles
        val permissionRationale = permissions.count {
            shouldShowRequestPermissionRationale(it)
        }

        // permission rationale in recommended setup for denied permission, handle showing dialog
        if (permissionRationale > 0) {
            // display some rational on request permission fail
            AlertDialog.Builder(context)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.video_call_permission_rationale_message)
                .setPositiveButton(R.string.ok) { _, _ ->
                    permissionResult.launch(permissions.toTypedArray())
                }
                .show()
            return
        }
        // No explanation is needed, so the system request runs right away.
        permissionResult.launch(permissions.toTypedArray())
    }

    /**
     * Handles the result of the permission request: sets up the microphone when it was granted,
     * otherwise shows the participant as muted, then connects to the room if needed.
     */
    private val permissionResult: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        // Handle Permission Granted/Rejected
        when {
            // An empty result, such as from a cancelled request, does not count as all granted.
            result.values.isNotEmpty() && result.values.all { it } -> {
                setupLocalAudio()
                viewModel.startService()
            }

            // handle microphone
            result[Manifest.permission.RECORD_AUDIO] == true -> {
                setupLocalAudio()
                viewModel.startService()
            }

            // otherwise the microphone was denied, show the participant as muted
            else -> {
                // A microphone denial marks local audio as muted, so the overlay and button show
                // the muted state.
                isAudioMuted = true
                binding.callerView.citizenVideoviewNoAudio.visibility = if (isAudioMuted) VISIBLE else GONE
                binding.muteButton.setImageResource(R.drawable.ic_c_video_call_bar_1b_mute_toggled)
            }
        }

        // if the room doesn't exist we need to connect, otherwise just continue our prior convo
        if (room == null) {
            viewModel.connectToRoom(roomToken)
        }
    }

    /**
     * Publishes each local track that exists. It does nothing until the local participant is known
     * after CONNECTED.
     */
    private fun publishLocalTracks() {
        localParticipant?.let { lp ->
            localVideoTrack?.let {
                Timber.d("Publishing video track")
                lp.publishTrack(it)
            }
            localAudioTrack?.let {
                Timber.d("Publishing audio track")
                lp.publishTrack(it)
            }
        }
    }

    /**
     * Rebuilds the camera track released in onStop.
     */
    private fun restoreCameraTrack() {
        // Restore the local video camera track if needed
        if (restoreLocalVideoCameraTrack) {
            val context = requireContext()

            // handle permission for camera, restore local video track
            if (context.isPermissionGranted(Manifest.permission.CAMERA)) {
                // The new track keeps the current isVideoMuted choice through
                // setupLocalVideoTrack.
                setupLocalVideoTrack()
                renderLocalParticipant()
                // Without camera permission the flag stays set, so the next onStart tries again.
                restoreLocalVideoCameraTrack = false
            }
        }
    }

    /**
     * Attaches the local camera track to the caller view and sets mirroring from the current
     * camera source.
     */
    private fun renderLocalParticipant() {
        // render local participant video
        val primaryVideoView = binding.callerView.citizenVideoview

        // cull previous sink if applicable before adding another
        localVideoTrack?.let {
            // Only the first existing sink is removed before the caller view is added, so
            // re-rendering does not stack this view twice.
            if (it.sinks.isNotEmpty()) {
                it.removeSink(it.sinks.first())
            }

            // add the sink of the video
            Timber.d("Adding sink for local participant")
            it.addSink(primaryVideoView)
        }

        // Render Participant View
        currCameraSource?.let { cameraSource: CameraCapturerUtil.Source? ->
            primaryVideoView.setMirror(
                cameraSource == CameraCapturerUtil.Source.FRONT_CAMERA
            )
        } ?: run {
            currCameraSource = CameraCapturerUtil.Source.FRONT_CAMERA
            primaryVideoView.setMirror(true)
        }
        // The video view is shown and the no-video placeholder hidden, whatever isVideoMuted
        // holds.
        binding.callerView.citizenVideoviewNoVideo.visibility = GONE
        binding.callerView.citizenVideoview.visibility = VISIBLE
    }

    /**
     * Toggles the enable state for a local audio track; if there is no track yet, the microphone
     * permission is requested.
     */
    private fun toggleLocalAudioTrackState() {
        // Flips the live track, then reads isAudioMuted back from the track so the flag matches
        // the real state.
        localAudioTrack?.let {
            it.enable(!it.isEnabled)
            isAudioMuted = !it.isEnabled
            binding.callerView.citizenVideoviewNoAudio.visibility = if (isAudioMuted) VISIBLE else GONE
            binding.muteButton
                .setImageResource(
                    if (isAudioMuted) R.drawable.ic_c_video_call_bar_1b_mute_toggled
                    else R.drawable.ic_c_video_call_bar_1a_mute_default
                )
        } ?: run {
            // With no track, muted is set first. Once permission is granted, setupLocalAudio
            // creates the track disabled (enabled = !true), so the user taps again to unmute.
            isAudioMuted = true
            requestPermissions(listOf(Manifest.permission.RECORD_AUDIO))
        }
    }

    /**
     * Toggles the enable state for a local video track. Creates and publishes the track when there
     * is none yet and the camera may be accessed, otherwise flips its enabled state and updates
     * the views accordingly.
     */
    private fun toggleLocalVideoTrackState() {
        // A missing track with camera permission granted builds, renders and publishes a new one.
        // A missing track without permission falls to the else branch, where let does nothing.
        if (localVideoTrack == null && requireContext().isPermissionGranted(Manifest.permission.CAMERA)) {
            binding.disableCamera.setImageResource(R.drawable.ic_c_video_call_bar_2a_camera_default)
            setupLocalVideoTrack()
            renderLocalParticipant()
            // Publishing only happens while connected; otherwise initializeRoom publishes the
            // track after CONNECTED.
            if (room != null && localParticipant != null) {
                localVideoTrack?.let {
                    Timber.d("publishing video track")
                    localParticipant?.publishTrack(it)
                }
            }
        } else {
            localVideoTrack?.let {
                // isVideoMuted is read back from the track after flipping, and it drives both
                // views and the camera button image.
                it.enable(!it.isEnabled)
                isVideoMuted = !it.isEnabled
                binding.callerView.citizenVideoview.visibility = if (!isVideoMuted) VISIBLE else GONE
                binding.callerView.citizenVideoviewNoVideo.visibility = if (!isVideoMuted) GONE else VISIBLE
                binding.disableCamera
                    .setImageResource(
                        if (isVideoMuted) R.drawable.ic_c_video_call_bar_2b_camera_toggled
                        else R.drawable.ic_c_video_call_bar_2a_camera_default
                    )
            }
        }
    }

    /**
     * Only asks the view model to disconnect. Navigation follows from the DISCONNECTED state
     * event.
     */
    private fun disconnect() {
        viewModel.disconnect()
    }

    /**
     * Setup local audio track, if no track is available. It will setup the microphone/audio track for
     * listening and talking with dispatcher and set the microphone image to the track's state.
     */
    private fun setupLocalAudio() {
        // validate existing audio node
        if (localAudioTrack == null) {
            // Share your microphone
            context?.let {
                // Requires an attached context. The track starts enabled unless audio was marked
                // muted, for example after a denial or a toggle with no track.
                localAudioTrack = LocalAudioTrack.create(it, !isAudioMuted, MIC_TRACK_NAME)
            }

            // publish the track to the room connected
            if (room != null && localParticipant != null) {
                localAudioTrack?.let { localParticipant?.publishTrack(it) }
            }

            // set the microphone image to match the track, muted when it was created disabled
            binding.muteButton.setImageResource(
                if (isAudioMuted) R.drawable.ic_c_video_call_bar_1b_mute_toggled
                else R.drawable.ic_c_video_call_bar_1a_mute_default
            )
        }
    }

    // ask the view model to switch the camera source
    private fun switchCamera() {
        viewModel.switchCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views are gone after this point, so code that reads binding must not run afterwards.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Speaker is forced off here, whatever the restore path set earlier. Both tracks are then
        // released and nulled.
        audioManager.isSpeakerphoneOn = false
        Timber.d("Releasing tracks!")
        localAudioTrack?.release()
        localAudioTrack = null
        localVideoTrack?.release()
        localVideoTrack = null
    }

    /**
     * Going to the background unpublishes and releases the camera, and drops remote models.
     * onStart rebuilds them from the room.
     */
    override fun onStop() {
        super.onStop()
        removeCameraTrack()
        removeParticipants()
    }

    /**
     * Unpublishes before releasing, so the room stops receiving the track before it is freed. The
     * restore flag is set only when a track existed.
     */
    private fun removeCameraTrack() {
        localVideoTrack?.let {
            Timber.d("Unpublishing local participant track!")
            localParticipant?.unpublishTrack(it)
            it.release()
            restoreLocalVideoCameraTrack = true
        }
        localVideoTrack = null
    }

    /**
     * Establish local video track source for call video streaming, the call video is initialized
     * enabled unless video is muted. onStop releases the track and onStart restores it.
     */
    private fun setupLocalVideoTrack() {
        // The view model builds the camera track, enabled unless video is muted. The result may be
        // null, in which case rendering and publishing skip it.
        localVideoTrack = viewModel.createVideoTrack(CAMERA_TRACK_NAME, !isVideoMuted)
    }

    /**
     * OnClick handles the audio, video, flip and end call buttons of the room call.
     */
    override fun onClick(v: View) {
        when (v.id) {
            binding.disableCamera.id -> toggleLocalVideoTrackState()
            binding.muteButton.id -> toggleLocalAudioTrackState()
            binding.flipCameraSourceButton.id -> switchCamera()
            binding.endCallButton.id -> disconnect()
            else -> {}
        }
    }
}
