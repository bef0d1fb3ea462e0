/*
 * Covers both encryption paths of EncryptionService. One is a round trip keyed by an alias; the
 * other is key-wrap encryption with the server's public key, whose output the test server must
 * decode back to the original JSON.
 */
package com.melmeza.nectar

import com.melmeza.nectar.services.KeyRetrievalService
import com.melmeza.nectar.utils.EncryptionService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.instance
import java.net.HttpURLConnection
import java.net.URL

class EncryptionServiceTest : AppTest() {

    private val encryptionService = EncryptionService()

    @Test
    fun keyStoreEncryptionRoundTripsAndUnknownAliasIsRefused() {
        // The ciphertext must differ from the input and decrypt back to it under the same alias.
        // An alias with no key makes decrypt throw IllegalStateException.
        val encrypted = encryptionService.encrypt("6502530000", "test_alias")
        assertNotEquals("6502530000", encrypted)
        assertEquals("6502530000", encryptionService.decrypt(encrypted, "test_alias"))
        assertThrows(IllegalStateException::class.java) { encryptionService.decrypt(encrypted, "unknown_alias") }
    }

    @Test
    fun keyWrapIsReadByTheServer() {
        // The key comes through the injected KeyRetrievalService. getOrNull()!! fails the test if
        // the fetch returned a left.
        val key = runBlocking { app.direct.instance<KeyRetrievalService>().getPublicKey() }.getOrNull()!!
        val data = encryptionService.encryptWithKeyWrap("""{"phoneNumber":"6502530000","pushToken":"t"}""", key)

        // The wrapped payload is posted by hand under a data field. The server's parsed body must
        // then expose the original pushToken.
        val connection = URL("${server.url}nectar/update-push-token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"data":"$data"}""".toByteArray()) }
        // Reading responseCode is what sends the request and waits for the reply before the
        // recorded request is checked.
        connection.responseCode

        assertEquals("t", server.requests.last().body["pushToken"].asString)
    }
}
