package com.melmeza.crypto.exceptions

/**
 * Base Exception class for any algorithmic related exceptions that are thrown during encryption flow
 * @property message - message received from the exception when running on the server
 */
sealed class EncryptionExceptions(message : String) : Exception(message)
