/*
 * Sets up Datadog crash reporting and remote logging, and sends Timber logs through it. init must
 * be called first: it starts the SDK with consent granted, turns on logs, then plants a
 * DatadogTree. That tree's logger is built lazily, so it is created only after the SDK is running.
 */
package com.melmeza.nectar.utils

import android.content.Context
import android.os.Build
import android.util.Log
import com.melmeza.nectar.BuildConfig
import com.datadog.android.Datadog
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.log.Logger
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.timber.DatadogTree
import timber.log.Timber

class LoggingUtil {

    companion object {
        private const val ANDROID_VERSION = "androidVersion"
        private const val APP_VERSION = "appVersion"
    }

    /**
     * The threshold sends only INFO and higher levels remotely, and Logcat output is off, so this
     * logger writes nothing locally.
     */
    private val logger: Logger by lazy{
        val datadogLogger = Logger.Builder()
            .setLogcatLogsEnabled( false )
            .setNetworkInfoEnabled( false )
            .setBundleWithRumEnabled( false )
            .setRemoteLogThreshold( Log.INFO )
            .build()

        // Tags every log with the versions, for example name "2.0" and code 20 become "2.0 (20)".
        datadogLogger.addAttribute(APP_VERSION, "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})" )
        datadogLogger.addAttribute(ANDROID_VERSION, "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})" )

        datadogLogger
    }

    fun setUserIdentifier(userIdentifier: String){
        Datadog.setUserInfo( userIdentifier )
    }

    private fun getTree(): Timber.Tree{
        return DatadogTree( logger )
    }

    fun init(context: Context) {
        val configuration = Configuration.Builder(
            clientToken = EnvironmentUtil.getDatadogToken(),
            env = BuildConfig.BUILD_TYPE,
            variant = BuildConfig.FLAVOR)
            .setCrashReportsEnabled( true )
            .build()

        Datadog.initialize(context, configuration, TrackingConsent.GRANTED)
        val logsConfig = LogsConfiguration.Builder().build()
        Logs.enable( logsConfig )

        // Planting comes last so the lazy logger is built after Datadog.initialize and
        // Logs.enable.
        Timber.plant( getTree() )
    }
}
