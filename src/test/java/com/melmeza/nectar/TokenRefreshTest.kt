/*
 * Sends new-token intents to the messaging service and checks the update-push-token request that
 * follows. That request must carry the stored number, the Firebase installation id and the new
 * token. With no stored number, nothing is sent.
 */
package com.melmeza.nectar

import android.content.Intent
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessagingService
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.services.NectarFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric

class TokenRefreshTest : AppTest() {

    private fun newToken(token: String) {
        // Mimics Firebase delivering a refreshed token to a fresh service instance.
        val intent = Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token)
        Robolectric.buildService(NectarFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun newTokenIsSentForTheStoredNumber() {
        app.direct.instance<NectarPreferences>().phoneNumber = "6502530000"

        newToken("token-after-refresh")

        // Sending is asynchronous, so the test waits for the request before reading the last one
        // on that route.
        waitUntil("update-push-token") { server.requests.any { it.route == "update-push-token" } }
        val update = server.requests.last { it.route == "update-push-token" }.body
        assertEquals("6502530000", update["phoneNumber"].asString)
        assertEquals(FirebaseInstallations.getInstance().id.result, update["deviceId"].asString)
        assertEquals("token-after-refresh", update["pushToken"].asString)
    }

    @Test
    fun nothingIsSentWithoutAStoredNumber() {
        // Only requests made after this point count, since the recorded list may already hold
        // others.
        val before = server.requests.size

        newToken("token-without-number")
        // The absence of a request cannot be waited for, so a fixed pause and an idle give a
        // request time to arrive first.
        Thread.sleep(300)
        idle()

        assertTrue(server.requests.drop(before).none { it.route == "update-push-token" })
    }
}
