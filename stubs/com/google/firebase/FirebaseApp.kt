// Stand-in for Firebase (Google's servers cannot be reached here): the app the other Firebase
// stand-ins hang on. What Google's servers would hand out once per install, the installation id
// and the push token, is made here once at random and kept in the app's storage.
package com.google.firebase

import android.content.Context
import java.security.SecureRandom
import java.util.Base64

class FirebaseApp private constructor(val applicationContext: Context) {

    internal fun installValue(key: String, bytes: Int): String {
        val preferences = applicationContext.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE)
        return preferences.getString(key, null) ?: Base64.getUrlEncoder().withoutPadding()
            .encodeToString(ByteArray(bytes).also { SecureRandom().nextBytes(it) })
            .also { preferences.edit().putString(key, it).apply() }
    }

    companion object {
        private var defaultApp: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
            defaultApp?.takeIf { it.applicationContext == context.applicationContext }
                ?: FirebaseApp(context.applicationContext).also { defaultApp = it }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            checkNotNull(defaultApp) { "Default FirebaseApp is not initialized in this process" }
    }
}
