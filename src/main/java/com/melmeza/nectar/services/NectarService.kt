/*
 * Registers, verifies and updates the push token of a user by phone number, sending each request
 * encrypted with a public key fetched fresh on every call. Every method follows the same order:
 * get the key, stop early if the lookup fails or gives no key, turn the request into JSON with
 * Gson, encrypt it with key wrapping, put it in an EncryptedPayload and call the API. The result
 * is None on success and Some with the error otherwise. Exceptions thrown along the way come back
 * as returned errors rather than being thrown on.
 */
package com.melmeza.nectar.services

import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.some
import com.melmeza.nectar.network.NectarApi
import com.melmeza.nectar.network.request.EncryptedPayload
import com.melmeza.nectar.network.request.UserRegistration
import com.melmeza.nectar.network.request.UserUpdateToken
import com.melmeza.nectar.network.request.UserVerification
import com.melmeza.nectar.utils.EncryptionService
import com.melmeza.nectar.utils.NectarException
import com.melmeza.nectar.utils.ServerUnavailable
import com.melmeza.nectar.utils.UnknownException
import com.melmeza.nectar.utils.parseResponse
import com.google.gson.Gson
import java.net.UnknownHostException

internal class NectarService(
    private val nectarApi: NectarApi,
    private val keyRetrievalService: KeyRetrievalService,
    private val encryptionService: EncryptionService,
    private val gson: Gson
) {

    /**
     * The server is reached only with a non-empty public key. A null or empty key returns
     * Some(UnknownException).
     */
    suspend fun register(phoneNumber: String, language: String, deviceId: String, pushToken: String): Option<NectarException> {
        return try {
            val keyResult = keyRetrievalService.getPublicKey()
            // An empty key ends the call without contacting the server
            keyResult.fold({}, { if (it.isNullOrEmpty()) return UnknownException("No public key").some() })
            // A failed key lookup returns its own error; Option(it) is Some because that error is
            // not null.
            val key = keyResult.getOrElse {
                return Option(it)
            }
            val userRegistration = UserRegistration(phoneNumber, language, deviceId, pushToken)
            // The `!!` cannot fail here, because a null or empty key has already returned above.
            val encryptedData = encryptionService.encryptWithKeyWrap(gson.toJson(userRegistration), key!!)
            val payload = EncryptedPayload(encryptedData)
            // swap moves the error to the right, so orNone gives Some(error) when the response
            // fails and None when it succeeds.
            nectarApi.registerUser(payload).parseResponse().swap().orNone()
        } catch (e: UnknownHostException) {
            // This catch must stay before the general one, since UnknownHostException is also an
            // Exception and would otherwise be reported as UnknownException.
            ServerUnavailable(developerMessage = e.toString()).some()
        } catch (e: Exception) {
            UnknownException(e.message).some()
        }
    }

    /**
     * Uses the same key, encryption and error flow as register, but sends the verification code
     * with the device and push token.
     */
    suspend fun verify(phoneNumber: String, deviceId: String, pushToken: String, code: String): Option<NectarException> {
        return try {
            val keyResult = keyRetrievalService.getPublicKey()
            // An empty key ends the call without contacting the server
            keyResult.fold({}, { if (it.isNullOrEmpty()) return UnknownException("No public key").some() })
            val key = keyResult.getOrElse {
                return Option(it)
            }
            // The code is sent as a number, so "0123" becomes 123. A non-numeric code such as
            // "12a4" throws NumberFormatException, which the general catch returns as
            // UnknownException.
            val userVerification = UserVerification(code.toInt(), phoneNumber, deviceId, pushToken)
            val encryptedData = encryptionService.encryptWithKeyWrap(gson.toJson(userVerification), key!!)
            val payload = EncryptedPayload(encryptedData)
            nectarApi.verifyUser(payload).parseResponse().swap().orNone()
        } catch (e: UnknownHostException) {
            ServerUnavailable(developerMessage = e.toString()).some()
        } catch (e: Exception) {
            UnknownException(e.message).some()
        }
    }

    /**
     * Uses the same flow again, but the request has no language or code, only the phone number,
     * device id and new push token.
     */
    suspend fun updateToken(phoneNumber: String, deviceId: String, pushToken: String): Option<NectarException> {
        return try {
            val keyResult = keyRetrievalService.getPublicKey()
            // An empty key ends the call without contacting the server
            keyResult.fold({}, { if (it.isNullOrEmpty()) return UnknownException("No public key").some() })
            val key = keyResult.getOrElse {
                return Option(it)
            }
            val updateToken = UserUpdateToken(phoneNumber, deviceId, pushToken)
            val encryptedData = encryptionService.encryptWithKeyWrap(gson.toJson(updateToken), key!!)
            val payload = EncryptedPayload(encryptedData)
            nectarApi.updateUserToken(payload).parseResponse().swap().orNone()
        } catch (e: UnknownHostException) {
            ServerUnavailable(developerMessage = e.toString()).some()
        } catch (e: Exception) {
            // Any other failure, including errors from encryption or Gson, ends here with the
            // exception's message, which may be null.
            UnknownException(e.message).some()
        }
    }

}
