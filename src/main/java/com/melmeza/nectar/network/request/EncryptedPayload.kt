/*
 * Wraps one encrypted string as the body of each NectarApi POST.
 */
package com.melmeza.nectar.network.request

data class EncryptedPayload(
    val data: String
)
