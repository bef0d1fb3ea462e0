/*
 * Defines what RoomConnection posts to its LiveData. The room is nullable because camera events
 * carry RoomConnection's room field, which stays null until connectToRoom.
 */
package com.melmeza.nectar.model

import com.melmeza.nectar.utils.CameraCapturerUtil
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room

/**
 * What happens to the call's room; each event carries the connection's current room.
 */
sealed class RoomEvent(val room: Room?) {
    /**
     * Posted on both connect and disconnect, so the event type alone does not tell the two apart.
     */
    class RoomState(room: Room?) : RoomEvent(room)
    class Connecting(room: Room?) : RoomEvent(room)
    class ConnectFailure(room: Room?) : RoomEvent(room)
    class ParticipantConnected(room: Room?, val remoteParticipant: RemoteParticipant) : RoomEvent(room)
    class ParticipantDisconnected(room: Room?, val remoteParticipant: RemoteParticipant) : RoomEvent(room)
    class CameraSwitched(room: Room?, val newCameraSource: CameraCapturerUtil.Source) : RoomEvent(room)
    class FirstFrameAvailable(room: Room?) : RoomEvent(room)
}
