package com.melmeza.crypto.exceptions

/**
 * Error depicting specific faults are found with the payload (token) being returned from the client.
 * @property localMessage - message received from the exception when running on the server
 */
data class InvalidTokenException(
    val localMessage: String = "Invalid information was passed to the server. Please reload the page and try again."
) : EncryptionExceptions(localMessage)
