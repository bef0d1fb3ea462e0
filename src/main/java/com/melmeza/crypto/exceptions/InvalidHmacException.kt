package com.melmeza.crypto.exceptions

/**
 * Error depicting specific faults are found with the Hmac being returned from the client.
 * @property localMessage - message received from the exception when running on the server
 */
data class InvalidHmacException(
    val localMessage: String = "Hmac Key must be defined"
) : EncryptionExceptions(localMessage)
