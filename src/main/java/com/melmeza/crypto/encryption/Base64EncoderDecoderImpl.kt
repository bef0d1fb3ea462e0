/*
 * Implements the Base64 interface with java.util.Base64's basic encoder and decoder. Text is
 * encoded as its UTF-8 bytes.
 */
package com.melmeza.crypto.encryption

import java.util.Base64

public class Base64EncoderDecoderImpl : Base64EncoderDecoder {
    override fun base64EncodeToString(stringToEncode: String): String {
        return Base64.getEncoder().encodeToString(stringToEncode.toByteArray())
    }

    override fun toBase64EncodedString(byteArrayToEncode: ByteArray): String {
        return Base64.getEncoder().encodeToString(byteArrayToEncode)
    }

    override fun base64Decode(stringToDecode: String): ByteArray {
        // Input that is not valid Base64 makes decode throw IllegalArgumentException.
        return Base64.getDecoder().decode(stringToDecode)
    }
}
