/*
 * Connects the UI to a RoomConnection: room events come straight from the connection's LiveData.
 * Connecting, disconnecting, switching cameras, creating video tracks and starting the service are
 * passed through unchanged. Clearing the ViewModel stops the connection's service.
 */
package com.melmeza.nectar.ui.main.room

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.melmeza.nectar.model.RoomEvent
import com.melmeza.nectar.services.RoomConnection
import com.twilio.video.LocalVideoTrack

class RoomViewModel(
    private val roomConnection: RoomConnection
) : ViewModel() {

    val roomEvents: LiveData<RoomEvent> = roomConnection.liveViewEvents


    fun connectToRoom(roomToken: String) =
        roomConnection.connectToRoom(roomToken)

    fun disconnect() = roomConnection.disconnect()


    fun switchCamera() = roomConnection.switchCamera()

    fun createVideoTrack(name: String, isEnabled: Boolean): LocalVideoTrack {
        return roomConnection.createVideoTrack(name, isEnabled)
    }

    fun startService() = roomConnection.startService()

    override fun onCleared() {
        super.onCleared()
        roomConnection.stopService()
    }

}
