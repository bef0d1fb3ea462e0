/*
 * Start-up checks. Launching must fetch the server's public key exactly once. The first
 * destination must follow the saved preferences: splash with none, registration once a language is
 * saved, and verify-complete once a number is stored and verified.
 */
package com.melmeza.nectar

import com.melmeza.nectar.data.NectarPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.instance

class StartTest : AppTest() {

    private val preferences: NectarPreferences
        get() = app.direct.instance()

    @Test
    fun startFetchesTheServerKeyOnce() {
        launch()
        waitUntil("the public key") { server.requests.any { it.route == "public-key" } }
        // The sleep and idle give a second fetch time to reach the server before the count is
        // taken, so a duplicate would show up as 2.
        Thread.sleep(1500)
        idle()
        assertEquals(1, server.requests.count { it.route == "public-key" })
    }

    @Test
    fun firstScreenFollowsSavedState() {
        assertEquals(R.id.splashFragment, navController(launch().get()).currentDestination?.id)

        preferences.language = "en"
        assertEquals(R.id.registrationFragment, navController(launch().get()).currentDestination?.id)

        preferences.phoneNumber = "6502530000"
        preferences.verified = true
        assertEquals(R.id.verifyCompleteFragment, navController(launch().get()).currentDestination?.id)
    }
}
