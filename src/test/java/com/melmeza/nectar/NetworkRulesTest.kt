/*
 * Unit tests of the network rules, using a fake NectarApi instead of HTTP. They cover how
 * parseResponse maps status codes, how KeyRetrievalService caches a fetched key, and which failure
 * NectarService reports for a bad host, a bad code or an empty key. FakeApi counts key fetches and
 * posts, so each test can tell which calls were actually made.
 */
package com.melmeza.nectar

import arrow.core.Either
import arrow.core.Some
import com.melmeza.nectar.network.NectarApi
import com.melmeza.nectar.network.request.EncryptedPayload
import com.melmeza.nectar.network.response.PublicKey
import com.melmeza.nectar.services.KeyRetrievalService
import com.melmeza.nectar.services.NectarService
import com.melmeza.nectar.utils.EncryptionService
import com.melmeza.nectar.utils.ServerUnavailable
import com.melmeza.nectar.utils.UnknownException
import com.melmeza.nectar.utils.VerifyFailure
import com.melmeza.nectar.utils.parseResponse
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response
import java.net.UnknownHostException

class NetworkRulesTest : AppTest() {

    /** A server whose key answer is [key] and whose POST routes throw [failure]. */
    private class FakeApi(val key: () -> Response<PublicKey>, val failure: Exception? = null) : NectarApi {
        /**
         * keyCalls counts getServerKey calls and posts counts POST attempts across all three
         * routes.
         */
        var keyCalls = 0
        var posts = 0
        /**
         * The count is raised only after key() returns, so a supplier that throws leaves keyCalls
         * unchanged.
         */
        override suspend fun getServerKey() = key().also { keyCalls++ }
        /**
         * posts is raised before the failure is thrown, so an attempt that fails still counts.
         */
        private fun post(): Response<Void> {
            posts++
            failure?.let { throw it }
            return Response.success(null)
        }
        override suspend fun verifyUser(data: EncryptedPayload) = post()
        override suspend fun registerUser(data: EncryptedPayload) = post()
        override suspend fun updateUserToken(data: EncryptedPayload) = post()
    }

    /**
     * An error response with an empty body; parseResponse is expected to go by the status code
     * alone.
     */
    private fun error(code: Int) = Response.error<Void>(code, "".toResponseBody())

    @Test
    fun parseResponseMapsStatusCodes() {
        // 2xx gives Right with the body. 400, 401, 403 and 404 give VerifyFailure, while 408, 502
        // and 503 give ServerUnavailable. 500 falls through to UnknownException.
        assertEquals(Either.Right("body"), Response.success("body").parseResponse())
        listOf(400, 401, 403, 404).forEach { assertTrue(error(it).parseResponse().leftOrNull() is VerifyFailure) }
        listOf(408, 502, 503).forEach { assertTrue(error(it).parseResponse().leftOrNull() is ServerUnavailable) }
        assertTrue(error(500).parseResponse().leftOrNull() is UnknownException)
    }

    @Test
    fun publicKeyIsStrippedOfPemLinesAndCachedOnceFetched() = runBlocking {
        // The second getPublicKey returns the same stripped key while keyCalls stays at 1, so a
        // fetched key is served from the cache.
        val api = FakeApi({ Response.success(PublicKey(server.publicKeyPem)) })
        val service = KeyRetrievalService(api)
        val stripped = service.getPublicKey().getOrNull()!!
        assertTrue(stripped.isNotEmpty() && !stripped.contains("-----") && !stripped.contains("\n"))
        assertEquals(stripped, service.getPublicKey().getOrNull())
        assertEquals(1, api.keyCalls)

        // An API that throws yields UnknownException instead of propagating the exception.
        val failing = KeyRetrievalService(FakeApi({ throw IllegalStateException("down") }))
        assertTrue(failing.getPublicKey().leftOrNull() is UnknownException)
        // A success with a null body is not cached: two calls make two fetches.
        val noKey = FakeApi({ Response.success(null) })
        KeyRetrievalService(noKey).apply { getPublicKey(); getPublicKey() }
        assertEquals(2, noKey.keyCalls)
    }

    @Test
    fun nectarServiceHandlesEmptyKeyUnknownHostAndNonNumericCode() = runBlocking {
        // The key fetch succeeds, but every post throws UnknownHostException. register maps that
        // to ServerUnavailable.
        val pem = FakeApi({ Response.success(PublicKey(server.publicKeyPem)) }, UnknownHostException("app.server.example"))
        val service = NectarService(pem, KeyRetrievalService(pem), EncryptionService(), Gson())
        assertTrue((service.register("+16502530000", "en", "device", "token") as Some).value is ServerUnavailable)
        // A code with a non-digit yields UnknownException without posting, so posts stays at the
        // single register attempt.
        assertTrue((service.verify("+16502530000", "device", "token", "12a4") as Some).value is UnknownException)
        assertEquals(1, pem.posts)

        // An empty key makes updateToken fail with UnknownException before any post is made.
        val empty = FakeApi({ Response.success(PublicKey("")) })
        assertTrue((NectarService(empty, KeyRetrievalService(empty), EncryptionService(), Gson())
            .updateToken("+16502530000", "device", "token") as Some).value is UnknownException)
        assertEquals(0, empty.posts)
    }
}
