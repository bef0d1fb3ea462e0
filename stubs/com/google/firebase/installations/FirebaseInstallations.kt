// Stand-in for Firebase Installations (see FirebaseApp.kt): this install's id, made once and kept.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseInstallations private constructor(private val app: FirebaseApp) {

    val id: Task<String>
        get() = Tasks.forResult(app.installValue("installation_id", 16))

    companion object {
        @JvmStatic
        fun getInstance() = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp) = FirebaseInstallations(app)
    }
}
