// Stand-in for Firebase Crashlytics (see FirebaseApp.kt): nothing leaves the phone; it keeps
// whether collection is enabled.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var isCrashlyticsCollectionEnabled = false

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
