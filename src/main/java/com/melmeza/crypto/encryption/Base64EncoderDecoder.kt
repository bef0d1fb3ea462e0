/*
 * Converts text or bytes to Base64 text, and Base64 text back to bytes.
 */
package com.melmeza.crypto.encryption

public interface Base64EncoderDecoder {
    public fun base64EncodeToString(stringToEncode: String): String

    public fun toBase64EncodedString(byteArrayToEncode: ByteArray): String

    public fun base64Decode(stringToDecode: String): ByteArray
}
