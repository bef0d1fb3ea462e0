/*
 * Holds a parsed token: the algorithm identifier bytes, the IV, the cipher text and an optional
 * expected HMAC string. A caller splits a token into string parts, then createFromList
 * Base64-decodes the first three parts and keeps the fourth as text. Equality and hashing compare
 * the three arrays by content.
 */
package com.melmeza.crypto.encryption.models

import com.melmeza.crypto.encryption.Base64EncoderDecoder
import com.melmeza.crypto.exceptions.InvalidTokenException

data class CyoCryptoToken(
    val algorithmIdentifier: ByteArray,
    val iv: ByteArray,
    val cipherText: ByteArray,
    val expectedHmac: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CyoCryptoToken

        if (!algorithmIdentifier.contentEquals(other.algorithmIdentifier)) return false
        if (!iv.contentEquals(other.iv)) return false
        if (!cipherText.contentEquals(other.cipherText)) return false
        if (expectedHmac != other.expectedHmac) return false

        return true
    }

    override fun hashCode(): Int {
        var result = algorithmIdentifier.contentHashCode()
        result = 31 * result + iv.contentHashCode()
        result = 31 * result + cipherText.contentHashCode()
        // A null HMAC adds 0, so a token without an HMAC hashes consistently.
        result = 31 * result + (expectedHmac?.hashCode() ?: 0)
        return result
    }

    companion object {
        fun createFromList(
            list: List<String>,
            base64EncoderDecoder: Base64EncoderDecoder
        ): CyoCryptoToken {
            // Only lists of three or four parts are accepted. For example, two or five parts throw
            // InvalidTokenException before any decoding starts.
            val listSize = list.size
            if (listSize !in 3..4)
                throw InvalidTokenException("Could not create instance of CyoCryptoToken from list. Invalid list length")
            // The parts go in a fixed order: identifier, IV, cipher text. getOrNull(3) yields null
            // for a three-part list, which leaves expectedHmac unset.
            return CyoCryptoToken(
                base64EncoderDecoder.base64Decode(list[0]),
                base64EncoderDecoder.base64Decode(list[1]),
                base64EncoderDecoder.base64Decode(list[2]),
                list.getOrNull(3)
            )
        }
    }
}
