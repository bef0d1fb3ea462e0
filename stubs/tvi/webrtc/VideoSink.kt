// Stand-in for WebRTC's VideoSink as Twilio Video uses it (its native libraries cannot load on
// the JVM): something a video track's frames are drawn on.
package tvi.webrtc

interface VideoSink
