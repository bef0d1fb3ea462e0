// Stand-in for Datadog's Timber integration (dd-sdk-android-timber), which no registry here
// serves: a Timber tree that hands every log to the real Datadog Logger.
package com.datadog.android.timber

import com.datadog.android.log.Logger
import timber.log.Timber

class DatadogTree(private val logger: Logger) : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        logger.log(priority, message, t, tag?.let { mapOf("timber.tag" to it) } ?: emptyMap())
    }
}
