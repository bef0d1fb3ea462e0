/*
 * Owns one call's video room and its camera, and turns their callbacks into RoomEvents on a single
 * LiveData. connectToRoom stores the room. The first createVideoTrack creates the capturer, whose
 * listener reports first frames and camera switches. switchCamera and disconnect act on these
 * stored objects. startService and stopService start and stop the OngoingCallService around the
 * call.
 */
package com.melmeza.nectar.services

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melmeza.nectar.model.RoomEvent
import com.melmeza.nectar.ui.main.room.LocalParticipantListener
import com.melmeza.nectar.utils.CameraCapturerUtil
import com.twilio.video.CameraCapturer
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import timber.log.Timber

/**
 * The call's connection to its video room. Room and camera callbacks come on the main thread and
 * are handed on as [RoomEvent]s that carry the current room.
 */
class RoomConnection(private val context: Context) {

    /**
     * Events are set through value rather than postValue, so every method here that posts must run
     * on the main thread. LiveData keeps only the latest event, so an observer that attaches late
     * sees just that one.
     */
    private val _liveViewEvents = MutableLiveData<RoomEvent>()
    val liveViewEvents: LiveData<RoomEvent> = _liveViewEvents

    /**
     * Null until connectToRoom; camera events raised before then carry a null room.
     */
    private var room: Room? = null
    /**
     * Created by the first createVideoTrack; before that, switchCamera does nothing.
     */
    private var cameraCapturerUtil: CameraCapturerUtil? = null

    private val roomListener = object : Room.Listener {
        override fun onConnected(room: Room) {
            // The listener is set only once the room has connected, and only if it has a local
            // participant.
            room.localParticipant?.setListener(LocalParticipantListener())
            _liveViewEvents.value = RoomEvent.RoomState(room)
        }

        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            Timber.e("Room connection failed: $twilioException")
            _liveViewEvents.value = RoomEvent.ConnectFailure(room)
        }

        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            // A disconnect is reported as RoomState, the same type as a connect; the exception is
            // not passed on.
            _liveViewEvents.value = RoomEvent.RoomState(room)
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            _liveViewEvents.value = RoomEvent.ParticipantConnected(room, remoteParticipant)
        }

        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            _liveViewEvents.value = RoomEvent.ParticipantDisconnected(room, remoteParticipant)
        }
    }

    private val cameraListener = object : CameraCapturer.Listener {
        override fun onFirstFrameAvailable() {
            _liveViewEvents.value = RoomEvent.FirstFrameAvailable(room)
        }

        override fun onCameraSwitched(newCameraId: String) {
            // Reports the source read back from the capturer's current camera ID; newCameraId
            // itself goes unused.
            cameraCapturerUtil?.let {
                _liveViewEvents.value = RoomEvent.CameraSwitched(room, it.cameraSource)
            }
        }

        override fun onError(errorCode: Int) {
            Timber.e("Camera error: $errorCode")
        }
    }

    fun connectToRoom(roomToken: String) {
        // connect returns at once; success or failure arrives later through roomListener.
        room = Video.connect(context, ConnectOptions.Builder(roomToken).build(), roomListener)
        // Because callbacks also run on the main thread, observers get Connecting before any
        // roomListener event.
        _liveViewEvents.value = RoomEvent.Connecting(room)
    }

    fun disconnect() {
        room?.disconnect()
    }

    fun switchCamera() {
        cameraCapturerUtil?.switchCamera()
    }

    fun createVideoTrack(name: String, isEnabled: Boolean): LocalVideoTrack {
        // The first call creates a front-camera capturer and later calls reuse it, so every track
        // shares one camera.
        val capturer = cameraCapturerUtil
            ?: CameraCapturerUtil(context, CameraCapturerUtil.Source.FRONT_CAMERA, cameraListener)
                .also { cameraCapturerUtil = it }
        return LocalVideoTrack.create(context, isEnabled, capturer.videoCapturer, name)
    }

    fun startService() {
        // On API 26 and up, this obliges OngoingCallService to call startForeground soon, which
        // its onStartCommand does.
        ContextCompat.startForegroundService(context, Intent(context, OngoingCallService::class.java))
    }

    fun stopService() {
        context.stopService(Intent(context, OngoingCallService::class.java))
    }
}
