package com.melmeza.crypto.exceptions

/**
 * Error depicting that a requested algorithm id in the algorithm header does not match any supported algorithms on the server.
 * @property localMessage - message received from the exception when running on the server
 */
data class UnsupportedAlgorithmException(
    val localMessage: String = "The algorithm identifier does not match any agreed upon, supported algorithm"
) : EncryptionExceptions(localMessage)
