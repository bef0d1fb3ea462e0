// Stand-in for Firebase Cloud Messaging (see FirebaseApp.kt): this install's push token, made
// once and kept.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseMessaging private constructor(private val app: FirebaseApp) {

    val token: Task<String>
        get() = Tasks.forResult(app.installValue("push_token", 96))

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseMessaging(FirebaseApp.getInstance())
    }
}
