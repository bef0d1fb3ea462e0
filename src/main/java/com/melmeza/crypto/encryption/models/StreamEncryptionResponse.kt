/*
 * Describes the result of encrypting to a file: the algorithm identifier, the output File, the IV
 * and an HMAC string. The hand-written equals and hashCode compare the IV by content, so two
 * responses with equal IV bytes in different arrays still match.
 */
package com.melmeza.crypto.encryption.models

import java.io.File

data class StreamEncryptionResponse(
    val algorithmIdentifier: Int,
    val file: File,
    val iv: ByteArray,
    val hmac: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StreamEncryptionResponse

        if (algorithmIdentifier != other.algorithmIdentifier) return false
        // File equality compares the abstract path names, not the contents of the files.
        if (file != other.file) return false
        if (!iv.contentEquals(other.iv)) return false
        if (hmac != other.hmac) return false

        return true
    }

    override fun hashCode(): Int {
        var result = algorithmIdentifier
        result = 31 * result + file.hashCode()
        result = 31 * result + iv.contentHashCode()
        // iv.contentHashCode agrees with the contentEquals check in equals, which keeps the equals
        // and hashCode contract.
        result = 31 * result + hmac.hashCode()
        return result
    }
}
