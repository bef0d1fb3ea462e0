package com.melmeza.nectar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Asks for the server's public key up to [tries] times, [delayMillis] apart, until a key comes.
 * The key stays cached in the KeyRetrievalService.
 */
internal class NectarApplicationFetchPublicKeyClosure(
    private val tries: Int,
    private val application: NectarApplication,
    private val delayMillis: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (attempt in 1..tries) {
            if (application.keyRetrievalService.getPublicKey().getOrNull() != null) {
                return
            }
            Timber.w("Public key not fetched, attempt $attempt of $tries")
            if (attempt < tries) {
                delay(delayMillis)
            }
        }
    }
}
