// Stand-in for Twilio Video's camera capturer and video views (see Video.kt). There is no camera
// here: the capturer reports its first frame once a track starts capturing, and switches between
// camera ids at once. The views are plain views that video tracks draw on.
package com.twilio.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import tvi.webrtc.VideoSink

class CameraCapturer(context: Context, cameraId: String, private val listener: Listener) {

    interface Listener {
        fun onFirstFrameAvailable()
        fun onCameraSwitched(newCameraId: String)
        fun onError(errorCode: Int)
    }

    var cameraId = cameraId
        private set

    private var capturing = false

    fun switchCamera(newCameraId: String) {
        cameraId = newCameraId
        Video.post { listener.onCameraSwitched(newCameraId) }
    }

    internal fun startCapture() {
        capturing = true
        Video.post { if (capturing) listener.onFirstFrameAvailable() }
    }

    internal fun stopCapture() {
        capturing = false
    }
}

class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), VideoSink {
    private var mirrored = false

    fun setMirror(mirror: Boolean) {
        mirrored = mirror
        scaleX = if (mirror) -1f else 1f
    }

    fun getMirror() = mirrored
}

class VideoTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), VideoSink
