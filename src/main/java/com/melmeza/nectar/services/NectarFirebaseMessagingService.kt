/*
 * Receives push messages and push-token refreshes for the app. A data message that carries both a
 * caller id and a room token becomes an Invite, which is handed to IncomingCallNotificationService
 * through an Intent. Other data messages are dropped, and messages with no data go to the base
 * class. On a token refresh the service fetches the Firebase installation id. It then sends the
 * token update on the IO dispatcher through the injected NectarService, which Kodein resolves from
 * the closest DI container.
 */
package com.melmeza.nectar.services

import android.content.Intent
import android.os.Build
import androidx.core.os.bundleOf
import arrow.core.Some
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.model.Invite
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance
import timber.log.Timber

class NectarFirebaseMessagingService : FirebaseMessagingService(), DIAware, CoroutineScope {
    /**
     * Makes the service its own coroutine scope, so the launch in onNewToken runs the token update
     * off the main thread.
     */
    override val coroutineContext: CoroutineDispatcher = Dispatchers.IO

    override val di: DI by closestDI()

    internal val nectarService: NectarService by instance()

    private val nectarPreferences: NectarPreferences by instance()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Only data payloads are treated as invites, and notification-only messages keep the
        // default handling.
        if (remoteMessage.data.isNotEmpty()) {
            handleRoomInvite(remoteMessage)
        } else {
            super.onMessageReceived(remoteMessage)
        }
    }

    private fun handleRoomInvite(remoteMessage: RemoteMessage) {
        val inviterId = remoteMessage.data[NOTIFY_INVITE_CALLER_ID_KEY]
        val roomToken = remoteMessage.data[NOTIFY_INVITE_ROOM_TOKEN]

        // If either key is missing, the message is ignored without logging or showing anything.
        if (inviterId != null && roomToken != null) {
            // Takes the low 32 bits of the current time in milliseconds, so invites that arrive in
            // different milliseconds get different ids.
            val notificationId = System.currentTimeMillis().toInt()
            val invite = Invite(callerId = inviterId, roomToken = roomToken)

            showNotification(invite, notificationId)
        }
    }

    private fun showNotification(invite: Invite, notificationId: Int) {
        val intent = Intent(this, IncomingCallNotificationService::class.java)
        intent.action = "ACTION_INCOMING_VIDEO_NOTIFICATION"
        intent.putExtras(
            bundleOf(
                "INCOMING_CALL_NOTIFICATION_ID" to notificationId,
                "INCOMING_CALL_INVITE" to invite
            )
        )

        // From API 26 (O) the service is started as a foreground service, and otherwise with a
        // plain startService call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    override fun onNewToken(token: String) {
        // If initializeApp returns null, the new token is not sent at all.
        FirebaseApp.initializeApp(this)?.let {
            FirebaseInstallations.getInstance(it).id.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Timber.e("Could not fetch installation id to update Firebase token")
                    return@addOnCompleteListener
                }

                // No token update is sent until a phone number is stored; the installation id is
                // the device id.
                nectarPreferences.phoneNumber?.let { userId ->
                    launch {
                        val updateResult = nectarService.updateToken(userId, task.result, token)
                        // updateToken reports failure as Some carrying an error, so None means the
                        // update succeeded.
                        if (updateResult is Some) {
                            Timber.e("Failed to update new token: ${updateResult.value.developerMessage}")
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val NOTIFY_INVITE_CALLER_ID_KEY = "callerId"
        const val NOTIFY_INVITE_ROOM_TOKEN = "roomAccessToken"
    }
}
