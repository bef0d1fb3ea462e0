/*
 * Bundles a decrypting or encrypting input stream with the algorithm identifier and the IV it
 * uses. Equality and hashing are written by hand so that the IV bytes count by content, not by
 * array reference.
 */
package com.melmeza.crypto.encryption.models

import javax.crypto.CipherInputStream

data class CipherStreamResponse(
    val algorithmIdentifier: Int,
    val cipherInputStream: CipherInputStream,
    val iv: ByteArray

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CipherStreamResponse

        if (algorithmIdentifier != other.algorithmIdentifier) return false
        // The stream is compared with its own equals, so two responses match only when they hold
        // matching stream objects.
        if (cipherInputStream != other.cipherInputStream) return false
        // contentEquals compares byte by byte, because array equality would otherwise test only
        // reference identity.
        if (!iv.contentEquals(other.iv)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = algorithmIdentifier
        result = 31 * result + cipherInputStream.hashCode()
        result = 31 * result + iv.contentHashCode()
        return result
    }
}
