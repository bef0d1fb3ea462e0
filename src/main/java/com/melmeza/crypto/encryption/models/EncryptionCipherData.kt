/*
 * Carries everything needed for one encryption: the secret key, the IV, an HMAC key, the chosen
 * algorithm and the Cipher instance. The hand-written equals and hashCode compare the IV by
 * content and the other fields by their own equals.
 */
package com.melmeza.crypto.encryption.models

import javax.crypto.Cipher
import javax.crypto.SecretKey

data class EncryptionCipherData(
    val secretKey: SecretKey,
    val iv: ByteArray,
    val hmacKey: String,
    val algorithm: Algorithms,
    val cipher: Cipher
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EncryptionCipherData

        if (secretKey != other.secretKey) return false
        // Content comparison keeps two equal IVs in distinct arrays from counting as different.
        if (!iv.contentEquals(other.iv)) return false
        if (hmacKey != other.hmacKey) return false
        if (algorithm != other.algorithm) return false
        // The Cipher is compared with its own equals, so data that is otherwise identical but
        // holds different Cipher objects may not match.
        if (cipher != other.cipher) return false

        return true
    }

    override fun hashCode(): Int {
        var result = secretKey.hashCode()
        result = 31 * result + iv.contentHashCode()
        result = 31 * result + hmacKey.hashCode()
        result = 31 * result + algorithm.hashCode()
        result = 31 * result + cipher.hashCode()
        return result
    }
}
