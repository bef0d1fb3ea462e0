/*
 * Keeps a call running as a foreground service with one fixed ongoing notification; RoomConnection
 * starts it and stops it, and nothing binds to it. Each start command ensures the notification
 * channel exists, builds the notification, then promotes the service, declaring camera and
 * microphone use where the platform takes service types.
 */
package com.melmeza.nectar.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.melmeza.nectar.R

/**
 * Keeps a running call alive while the app is in the background, with an ongoing-call
 * notification, until the call's view model stops it.
 */
class OngoingCallService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels exist only from API 26. Creating one with an existing ID only updates its name,
        // so repeating this on every start adds nothing new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(
                    ONGOING_CALL_CHANNEL,
                    getString(R.string.ongoing_call_notification_text),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val notification = NotificationCompat.Builder(this, ONGOING_CALL_CHANNEL)
            .setSmallIcon(R.drawable.ic_7_nectar_default)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.ongoing_call_notification_text))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .build()
        // From API 30 the camera and microphone types are OR-ed into one mask; on older versions 0
        // passes no type.
        val serviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        } else {
            0
        }
        // This call is required soon after startForegroundService. The fixed ID makes a repeated
        // start replace the same notification rather than add one.
        ServiceCompat.startForeground(this, ONGOING_CALL_NOTIFICATION_ID, notification, serviceType)
        // If the system kills the process, the service is not restarted on its own.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val ONGOING_CALL_CHANNEL = "ongoing_call_notification_channel"
        private const val ONGOING_CALL_NOTIFICATION_ID = 1021
    }
}
