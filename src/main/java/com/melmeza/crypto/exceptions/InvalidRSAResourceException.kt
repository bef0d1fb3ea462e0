package com.melmeza.crypto.exceptions

/**
 * Error thrown when the resource used for RSA decryption is invalid.
 * @property localMessage - message received from the exception when running on the server
 */
data class InvalidRSAResourceException(
    val localMessage: String = "RSA keypair was not generated correctly"
) : EncryptionExceptions(localMessage)
