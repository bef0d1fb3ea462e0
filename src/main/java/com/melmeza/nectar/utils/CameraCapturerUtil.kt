package com.melmeza.nectar.utils

import android.content.Context
import com.twilio.video.CameraCapturer

/**
 * Wraps the camera capturer: which camera it uses and switching between the front and back one.
 */
class CameraCapturerUtil(context: Context, source: Source, listener: CameraCapturer.Listener) {

    enum class Source(val cameraId: String) {
        FRONT_CAMERA("1"),
        BACK_CAMERA("0")
    }

    val videoCapturer = CameraCapturer(context, source.cameraId, listener)

    val cameraSource: Source
        get() = Source.values().first { it.cameraId == videoCapturer.cameraId }

    fun switchCamera() {
        videoCapturer.switchCamera(
            if (cameraSource == Source.FRONT_CAMERA) Source.BACK_CAMERA.cameraId else Source.FRONT_CAMERA.cameraId
        )
    }
}
