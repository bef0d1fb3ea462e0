/*
 * Tests the crypto library's symmetric tokens with and without HMAC, RSA key wrapping, and
 * stream-based file encryption. Each test first round-trips a value. It then alters one piece,
 * such as a ciphertext byte, the key, the HMAC or the IV, and expects the matching exception.
 */
package com.melmeza.crypto

import com.melmeza.crypto.encryption.AsymmetricEncryption
import com.melmeza.crypto.encryption.KeyPair
import com.melmeza.crypto.encryption.SymmetricEncryption
import com.melmeza.crypto.exceptions.InvalidHmacException
import com.melmeza.crypto.exceptions.InvalidRSAResourceException
import com.melmeza.crypto.exceptions.InvalidTokenException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.File
import java.security.SecureRandom
import java.util.Base64

class CryptoTest {

    /**
     * A random secret key; JUnit builds a fresh instance for each test, so every test gets its own
     * key.
     */
    private val key = SymmetricEncryption.generateSecretKey()
    /**
     * 32 random bytes, Base64-encoded, serve as the HMAC key.
     */
    private val hmacKey = Base64.getEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })

    @Test
    fun tokenWithHmacDecryptsAndTamperedTokenIsRefused() {
        val encryption = SymmetricEncryption(key, hmacKey)
        val token = encryption.encrypt("meet at noon")
        // A token with HMAC has exactly four dot-separated parts.
        assertEquals(4, token.split(".").size)
        assertEquals("meet at noon", encryption.decrypt(token))

        val parts = token.split(".").toMutableList()
        // Adds one to the first decoded byte of the third part and re-encodes it, so the token
        // stays well-formed but no longer matches.
        parts[2] = Base64.getEncoder().encodeToString(Base64.getDecoder().decode(parts[2]).also { it[0] = (it[0] + 1).toByte() })
        // The altered token must be refused with InvalidTokenException rather than decrypted.
        assertThrows(InvalidTokenException::class.java) { encryption.decrypt(parts.joinToString(".")) }
        // Encrypting with HMAC needs an HMAC key; a null key fails with InvalidHmacException.
        assertThrows(InvalidHmacException::class.java) { SymmetricEncryption(key, null).encrypt("no hmac key") }
    }

    @Test
    fun tokenWithoutHmacDecryptsWithTheSameKey() {
        val token = SymmetricEncryption(key, null).encryptWithoutHmac("plain")
        // fromBase64EncodedKey must rebuild a key that decrypts what the original key encrypted.
        val sameKey = SymmetricEncryption.fromBase64EncodedKey(Base64.getEncoder().encodeToString(key))
        assertEquals("plain", sameKey.decryptWithoutHmac(token))
        // A token with only two parts is refused.
        assertThrows(InvalidTokenException::class.java) { sameKey.decryptWithoutHmac("only.two") }
    }

    @Test
    fun keyWrapDecryptsWithThePrivateKeyOnly() {
        val pair = KeyPair.create()
        val wrapped = AsymmetricEncryption.encryptWithKeyWrap("{\"a\":1}", pair.publicKey)
        assertEquals("{\"a\":1}", AsymmetricEncryption.decryptWithKeyWrap(wrapped, pair.privateKey))

        // This pair exposes public and private rather than publicKey and privateKey; key wrapping
        // must work with it too.
        val keys = KeyPair.createWithoutWrapper()
        val wrappedWithObject = AsymmetricEncryption.encryptWithKeyWrap("object keys", keys.public)
        assertEquals("object keys", AsymmetricEncryption.decryptWithKeyWrap(wrappedWithObject, keys.private))

        // The private key of a freshly made, unrelated pair must fail with
        // InvalidRSAResourceException.
        assertThrows(InvalidRSAResourceException::class.java) {
            AsymmetricEncryption.decryptWithKeyWrap(wrapped, KeyPair.create().privateKey)
        }
    }

    @Test
    fun encryptedFileDecryptsAsStreamOnlyWithItsHmac() {
        val encryption = SymmetricEncryption(key, hmacKey)
        val file = File.createTempFile("encrypted", ".bin").apply { deleteOnExit() }
        // createFile writes the ciphertext into the file and returns the algorithm identifier, IV
        // and HMAC needed to read it back.
        val response = encryption.createFile("file contents".byteInputStream(), file)

        // The encrypted input comes from a lambda that opens the file, and the plaintext comes
        // back as a stream.
        val plain = encryption.decrypt(response.algorithmIdentifier, response.iv, response.hmac) { file.inputStream() }
        assertEquals("file contents", plain.readBytes().decodeToString())
        assertThrows(InvalidHmacException::class.java) {
            // A 64-character HMAC string that does not match the file must be refused.
            encryption.decrypt(response.algorithmIdentifier, response.iv, "0".repeat(64)) { file.inputStream() }
        }
        // Copies the IV before changing it so response.iv stays intact; a changed IV must also
        // fail the HMAC check.
        val alteredIv = response.iv.copyOf().also { it[0] = (it[0] + 1).toByte() }
        assertThrows(InvalidHmacException::class.java) {
            encryption.decrypt(response.algorithmIdentifier, alteredIv, response.hmac) { file.inputStream() }
        }
    }
}
