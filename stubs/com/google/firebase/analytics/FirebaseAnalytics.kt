// Stand-in for Firebase Analytics (see FirebaseApp.kt): nothing leaves the phone; it keeps the
// user id it is given.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    private var userId: String? = null

    fun setUserId(id: String?) {
        userId = id
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
