/*
 * Runs an Android started service that turns an incoming call invite into a call-style
 * notification and, when the app is in front, hands the invite to MainActivity. onStartCommand
 * reads the intent's action, notification id and Invite extra, then dispatches. An incoming-call
 * action promotes the service to the foreground with a custom notification and then launches the
 * activity. Stop and reject actions remove the notification and stop the service. Accept, decline
 * and full-screen taps come back through PendingIntents carrying the same id and invite bundle,
 * keyed by the companion's strings.
 */
package com.melmeza.nectar.services

import android.annotation.TargetApi
import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.melmeza.nectar.MainActivity
import com.melmeza.nectar.R
import com.melmeza.nectar.model.Invite
import timber.log.Timber

class IncomingCallNotificationService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Intents without an action, including a null intent, are ignored; the service is then
        // neither put in the foreground nor stopped.
        val subServiceAction = intent?.action
        if (subServiceAction != null) {
            // A missing id falls back to 0, and startForeground rejects an id of 0, so such a call
            // ends in the catch block of setCallInProgressNotification.
            val notificationId = intent.getIntExtra(INCOMING_CALL_NOTIFICATION_ID, 0)
            val inviteReceived =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(
                        INCOMING_CALL_INVITE,
                        Invite::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(INCOMING_CALL_INVITE)
                }
            when (subServiceAction) {
                ACTION_INCOMING_VIDEO_NOTIFICATION -> handleIncomingCall(
                    inviteReceived,
                    notificationId
                )

                ACTION_STOP_FOREGROUND -> endForeground()
                ACTION_REJECT -> reject()
                else -> {
                    /* no-op */
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so a lost call notification is not rebuilt.
        return START_NOT_STICKY
    }

    /**
     * Builds the foreground notification: one shared extras bundle feeds the full-screen, accept
     * and decline intents, the custom layout shows the caller, and the builder used depends on the
     * API level.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotification(invite: Invite?, notificationId: Int): Notification {
        val notificationManager = getSystemService(NotificationManager::class.java)
        val callInviteNotificationBundle = bundleOf(
            INCOMING_CALL_NOTIFICATION_ID to notificationId,
            INCOMING_CALL_INVITE to invite
        )

        val fullScreenIntent = Intent(this, MainActivity::class.java).run {
            action = ACTION_INCOMING_CALL
            putExtras(callInviteNotificationBundle)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // From API 34, full-screen intents need the permission checked by
            // canUseFullScreenIntent; without it the PendingIntent is null and the notification is
            // posted without a full-screen intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                        notificationManager.canUseFullScreenIntent())
            ) {
                // The run block returns this PendingIntent, not the Intent. FLAG_UPDATE_CURRENT
                // refreshes the extras when the same request code and action are reused.
                PendingIntent.getActivity(
                    this@IncomingCallNotificationService,
                    notificationId,
                    this,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                null
            }
        }

        // Create the notification custom layout actions pending intents
        val declineIntent = Intent(applicationContext, IncomingCallNotificationService::class.java).run {
            action = ACTION_REJECT
            putExtras(callInviteNotificationBundle)

            // Request code 0 makes every decline PendingIntent the same one, so
            // FLAG_UPDATE_CURRENT overwrites its extras with the latest call's bundle. It targets
            // this service, which handles ACTION_REJECT in onStartCommand.
            PendingIntent.getService(
                applicationContext, 0,
                this,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }
        val acceptIntent = Intent(this, MainActivity::class.java).run {
            action = ACTION_ACCEPT
            putExtras(callInviteNotificationBundle)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // It shares the request code notificationId with the full-screen intent but has a
            // different action, so the two stay distinct PendingIntents.
            PendingIntent.getActivity(
                this@IncomingCallNotificationService,
                notificationId,
                this,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val notificationLayout =
            RemoteViews(applicationContext.packageName, R.layout.nectar_notification_layout)
                .apply {
                    // With a null invite, getString formats the caller as the text null.
                    setTextViewText(
                        R.id.notification_title,
                        getString(
                            R.string.incoming_call_notification_text,
                            invite?.callerId
                        )
                    )
                    setOnClickPendingIntent(R.id.btnAccept, acceptIntent)
                    setOnClickPendingIntent(R.id.btnDecline, declineIntent)
                }

        val notification: Notification
        // Full screen implementation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the channel, not the builder, supplies sound, vibration and importance,
            // so buildNotification sets none of them.
            val channelId = createChannel().id
            notification =
                buildNotification(
                    notificationLayout,
                    fullScreenIntent, channelId
                )
        } else {
            // Before API 26 the channel id is ignored, so sound, vibration and max priority are
            // set on the builder itself.
            val builder =
                NotificationCompat.Builder(
                    this,
                    getString(R.string.incoming_call_notification_channel)
                )
            builder.setSmallIcon(R.drawable.ic_7_nectar_default)
            builder.setContentTitle(getString(R.string.app_name))
            builder.setAutoCancel(true)
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            builder.setCategory(NotificationCompat.CATEGORY_CALL)
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
            fullScreenIntent?.let {
                builder.setFullScreenIntent(it, true)
            }
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
            builder.setCustomContentView(notificationLayout)
            notification = builder.build().apply {
                // FLAG_INSISTENT repeats the sound until the notification is cancelled or the
                // notification window is opened, which gives the ringing effect.
                flags = flags or Notification.FLAG_INSISTENT
            }
        }
        return notification
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildNotification(
        remoteViews: RemoteViews,
        fullScreenIntent: PendingIntent?,
        channelId: String,
    ): Notification {
        // The framework builder takes a channel id, so this path needs API 26+. setAutoCancel lets
        // a tap on the notification body dismiss it.
        val builder = Notification.Builder(applicationContext, channelId).apply {
            setSmallIcon(R.drawable.ic_7_nectar_default)
            setContentTitle(getString(R.string.app_name))
            setCategory(Notification.CATEGORY_CALL)
            fullScreenIntent?.let {
                setFullScreenIntent(it, true)
            }
            setAutoCancel(true)
            setStyle(Notification.DecoratedCustomViewStyle())
            setCustomContentView(remoteViews)
        }
        return builder.build().apply {
            flags = flags or Notification.FLAG_INSISTENT
        }
    }

    /**
     * Deletes any channel stored under VOICE_CHANNEL_HIGH_IMPORTANCE, then creates or updates the
     * incoming-call channel and returns it, once per built notification.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel(): NotificationChannel {
        val notificationManager = getSystemService(NotificationManager::class.java)

        // Delete old notification channel.
        val oldChannel = notificationManager.getNotificationChannel(
            VOICE_CHANNEL_HIGH_IMPORTANCE
        )
        oldChannel?.let {
            notificationManager.deleteNotificationChannel(it.id)
        }

        val channelName = getString(R.string.incoming_call_notification_channel)

        // createNotificationChannel on an existing id keeps the stored sound, vibration and
        // importance. Changing these values here does not affect devices where the channel already
        // exists.
        val callInviteChannel = NotificationChannel(
            INCOMING_CALL_NOTIFICATION_CHANNEL,
            channelName, NotificationManager.IMPORTANCE_HIGH
        ).apply {
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )
            enableVibration(true)
            // The pattern waits 1000 ms, then vibrates for 1000 ms.
            vibrationPattern = longArrayOf(1000, 1000)
        }
        notificationManager.createNotificationChannel(callInviteChannel)
        return callInviteChannel
    }

    private fun reject() {
        // The notification is removed and the service stopped first, so ringing ends even when no
        // activity is started.
        endForeground()
        // ACTION_REJECT is forwarded only while the app is visible, and the intent carries no
        // invite or id extras. SINGLE_TOP delivers it to a MainActivity already on top, and
        // NEW_TASK is needed to start an activity from a service.
        if (isAppVisible()) {
            Intent(this, MainActivity::class.java)
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    action = ACTION_REJECT
                }.also {
                    startActivity(it)
                }
        }
    }

    private fun handleIncomingCall(invite: Invite?, notificationId: Int) {
        // Below API 26 no foreground notification is posted, and only the activity launch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setCallInProgressNotification(invite, notificationId)
        }
        sendCallInviteToActivity(invite, notificationId)
    }

    private fun endForeground() {
        // STOP_FOREGROUND_REMOVE also cancels the notification posted by startForeground before
        // stopSelf ends the service.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setCallInProgressNotification(invite: Invite?, notificationId: Int) {
        try {
            // API 34 needs an explicit foreground service type; 0 leaves the type unspecified on
            // older releases.
            val serviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            } else {
                0
            }
            // ServiceCompat picks the startForeground overload that fits the API level. The
            // notification id doubles as the foreground id, so a stop or reject action removes
            // exactly this notification.
            ServiceCompat.startForeground(
                this,
                notificationId,
                createNotification(invite, notificationId),
                serviceType
            )
        } catch (e: Exception) {
            // Failures are only logged, and handleIncomingCall still calls
            // sendCallInviteToActivity afterwards. The SDK check comes first because
            // ForegroundServiceStartNotAllowedException exists only from API 31.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                e is ForegroundServiceStartNotAllowedException
            ) {
                // App not in a valid state to start foreground service (e.g. started from bg)
                Timber.e(e, "Attempted to start service from the background - invalid app state")
            } else {
                Timber.e(e)
            }
        }
    }

    private fun sendCallInviteToActivity(invite: Invite?, notificationId: Int) {
        // Don't launch the Activity when the app is not visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isAppVisible()) {
            return
        }

        Intent(this, MainActivity::class.java).apply {
            action = ACTION_INCOMING_CALL
            putExtras(
                bundleOf(
                    INCOMING_CALL_NOTIFICATION_ID to notificationId,
                    INCOMING_CALL_INVITE to invite
                )
            )
            // NEW_TASK is needed when starting from a service. SINGLE_TOP sends a repeat call to
            // the MainActivity already on top instead of stacking another.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }.also {
            startActivity(it)
        }
    }

    private fun isAppVisible(): Boolean {
        // The process lifecycle is at least STARTED while any activity is started, so this is true
        // only when some activity of the app is in the foreground.
        return ProcessLifecycleOwner
            .get()
            .lifecycle
            .currentState
            .isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * Returning null makes the service unbindable, so it runs only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        /**
         * It is read only by createChannel, which deletes any channel with this id.
         */
        const val VOICE_CHANNEL_HIGH_IMPORTANCE = "notification-channel-high-importance"
        private const val INCOMING_CALL_NOTIFICATION_CHANNEL = "incoming_call_notification_channel"
        /**
         * These keys and actions are put on intents sent to MainActivity and to this service, so
         * both sides must use the same strings.
         */
        const val INCOMING_CALL_NOTIFICATION_ID = "INCOMING_CALL_NOTIFICATION_ID"
        const val ACTION_REJECT = "ACTION_REJECT"
        const val ACTION_STOP_FOREGROUND = "STOP_FOREGROUND"
        const val INCOMING_CALL_INVITE = "INCOMING_CALL_INVITE"
        const val ACTION_INCOMING_VIDEO_NOTIFICATION = "ACTION_INCOMING_VIDEO_NOTIFICATION"
        const val ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL"
        const val ACTION_ACCEPT = "ACTION_ACCEPT"
    }
}
