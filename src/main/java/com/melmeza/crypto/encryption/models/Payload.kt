/*
 * Pairs a text cipher text with a key as bytes. The generated equality compares the key array by
 * reference, not content.
 */
package com.melmeza.crypto.encryption.models

data class Payload(
    val cipherText: String,
    val key: ByteArray

)
