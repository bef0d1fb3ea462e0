/*
 * Fetches the server's public key, strips its PEM header, footer and newlines, and caches the
 * result in memory. Later calls return the cached key without a network call. Failures come back
 * as Left values rather than as thrown exceptions.
 */
package com.melmeza.nectar.services

import arrow.core.Either
import com.melmeza.nectar.network.NectarApi
import com.melmeza.nectar.network.response.PublicKey
import com.melmeza.nectar.utils.NectarException
import com.melmeza.nectar.utils.UnknownException
import com.melmeza.nectar.utils.parseResponse
import java.io.IOException

class KeyRetrievalService(
    private val nectarApi: NectarApi
) {
    /**
     * Stays null until a successful response carries a key, so a null body leads to another fetch
     * on the next call.
     */
    private var publicKey: PublicKey? = null

    suspend fun getPublicKey(): Either<NectarException, String?> {
        if (publicKey != null) {
            return Either.Right(publicKey?.key)
        }

        val result = try {
            nectarApi.getServerKey()
        } catch (ex: Exception) {
            // Any failure of the call itself, network errors included, becomes a Left with the
            // exception's message.
            return Either.Left(UnknownException(ex.message))
        }

        return try {
            // A Left from parsing is passed back unchanged, and only the Right branch fills the
            // cache.
            when (val parsedResponse = result.parseResponse()) {
                is Either.Right -> {
                    publicKey = parsedResponse.value?.let {
                        PublicKey(stripKey(it.key))
                    }
                    Either.Right(parsedResponse.value?.let { stripKey(it.key) })
                }

                is Either.Left -> parsedResponse
            }
        } catch (ex: Exception) {
            Either.Left(UnknownException(ex.message))
        }
    }

    @Throws(IOException::class)
    private fun stripKey(key: String) =
        key.removePrefix(KEY_PREFIX).removeSuffix(KEY_SUFFIX).filterNot { it == '\n' }

    companion object {
        private const val KEY_PREFIX = "-----BEGIN PUBLIC KEY-----"
        private const val KEY_SUFFIX = "-----END PUBLIC KEY-----"
    }
}
