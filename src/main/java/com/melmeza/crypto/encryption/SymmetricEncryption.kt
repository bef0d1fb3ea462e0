/*
 * Encrypts and decrypts strings and streams with a symmetric key held by each instance. The cipher
 * is chosen through getSymmetricAlgorithm, and each encryption draws a fresh random iv. String
 * results are dot-separated tokens of base64 parts (algorithm identifier, iv and ciphertext),
 * followed by a lowercase hex HMAC-SHA256 of that token when the hmac variants are used. Stream
 * encryption either writes ciphertext to a file or wraps the data in a CipherInputStream, and the
 * file hmac covers the identifier, the iv and the encrypted bytes. Decryption checks the hmac
 * before building a cipher, and every hmac path throws InvalidHmacException when the instance has
 * no hmac key.
 */
package com.melmeza.crypto.encryption

import com.melmeza.crypto.encryption.models.Aes256Cbc
import com.melmeza.crypto.encryption.models.Algorithms
import com.melmeza.crypto.encryption.models.CipherStreamResponse
import com.melmeza.crypto.encryption.models.CyoCryptoToken
import com.melmeza.crypto.encryption.models.EncryptionCipherData
import com.melmeza.crypto.encryption.models.StreamEncryptionResponse
import com.melmeza.crypto.exceptions.InvalidHmacException
import com.melmeza.crypto.exceptions.InvalidTokenException
import com.melmeza.crypto.exceptions.UnsupportedAlgorithmException

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The key and the optional base64 hmac key are fixed for the life of the instance. The encoder is
 * used both for token parts and for decoding the hmac key, so encrypting and decrypting instances
 * need compatible encoders.
 */
open class SymmetricEncryption(private val secretKey: SecretKey, private val hmacKey: String?, private val base64EncoderDecoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()) {

    /**
     * Wraps the whole raw key array as a key of Aes256Cbc.keyGenType. Its length is not checked
     * here, so a wrong size only shows up when a cipher is initialised.
     */
    constructor(secretKey: ByteArray, hmacKey: String?, base64EncoderDecoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()) : this(SecretKeySpec(secretKey, 0, secretKey.size, Aes256Cbc.keyGenType), hmacKey, base64EncoderDecoder)

    companion object {
        private const val IV_LENGTH_IN_BYTES = 16
        private const val FILE_BLOCK_SIZE = 8192
        private const val KEY_LENGTH_IN_BITS = 256
        private const val HMAC_ALGORITHM = "HmacSHA256"
        // Tokens are split on this character, so the encoder's output must never contain it.
        private const val TOKEN_DELIMITER = "."
        fun fromBase64EncodedKey(base64EncodedKey: String, hmacKey: String? = null,
                                 encoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()): SymmetricEncryption {
            // The same encoder decodes the key here and is kept for encoding tokens and decoding
            // the hmac key.
            return SymmetricEncryption(encoder.base64Decode(base64EncodedKey), hmacKey, encoder)
        }

        fun generateSecretKey(algorithmParameterSpec: AlgorithmParameterSpec? = null, provider: String? = null): ByteArray {
            // With no provider, the platform's default KeyGenerator for the type is used.
            val keyGen = provider?.run { KeyGenerator.getInstance(Aes256Cbc.keyGenType, this) } ?: KeyGenerator.getInstance(Aes256Cbc.keyGenType)
            // A given parameter spec takes precedence; otherwise the generator is sized to 256
            // bits, giving 32 encoded bytes.
            algorithmParameterSpec?.run { keyGen.init(this) } ?: keyGen.init(KEY_LENGTH_IN_BITS)
            val secretKey = keyGen.generateKey()
            return secretKey.encoded
        }
    }

    fun encrypt(plainText: String, algorithmIdentifier: Int = Aes256Cbc.identifier): String {
        val iv = generateIv()
        val algorithm = getSymmetricAlgorithm(algorithmIdentifier)
        // In Kotlin, toByteArray() encodes the text as UTF-8, which is how decrypt turns the bytes
        // back into text.
        val encrypted = getEncryptionCipher(algorithm.cipherTypeString, iv).doFinal(plainText.toByteArray())

        val token = createToken(algorithm.identifier, iv, encrypted)
        // The hmac is taken over the full token text, delimiters included, and is appended after
        // one more dot, giving four dot-separated parts.
        val hmac = hmacKey?.let { hashHmac(token, it) } ?: throw InvalidHmacException()
        return "$token.$hmac"
    }

    /**
     * No hmac key is needed, and the result carries no hmac part, so decryptWithoutHmac is the
     * matching way to read it back.
     */
    fun encryptWithoutHmac(plainText: String, algorithmIdentifier: Int = Aes256Cbc.identifier): String {
        val iv = generateIv()
        val algorithm = getSymmetricAlgorithm(algorithmIdentifier)
        val encrypted = getEncryptionCipher(algorithm.cipherTypeString, iv).doFinal(plainText.toByteArray())

        // The token always records Aes256Cbc's identifier here, whatever algorithmIdentifier was
        // passed in.
        return createToken(Aes256Cbc.identifier, iv, encrypted)
    }
    private fun hashHmac(token: String, hmacKey: String): String {

        val decodedHmacKey = base64EncoderDecoder.base64Decode(hmacKey)
        val key = SecretKeySpec(decodedHmacKey, HMAC_ALGORITHM)
        val mac = Mac.getInstance(HMAC_ALGORITHM)
        mac.init(key)
        val rawHmac = mac.doFinal(token.toByteArray())
        // Each byte becomes two hex digits, with negative bytes taken as unsigned (a byte of -1
        // gives "FF"), and the result is then lowercased. The 32-byte SHA-256 mac therefore yields
        // 64 characters.
        return rawHmac.joinToString("") { "%02X".format(it) }.lowercase()

    }

    private fun hashHmac(file: File, hmacKey: String, algorithmIdentifier: Int, iv: ByteArray): String {

        // The file stream is opened here and closed by the stream overload.
        return hashHmac(file.inputStream(), hmacKey, algorithmIdentifier, iv)
    }

    private fun hashHmac(inputStream: InputStream, hmacKey: String, algorithmIdentifier: Int, iv: ByteArray): String {

        val decodedHmacKey = base64EncoderDecoder.base64Decode(hmacKey)
        val key = SecretKeySpec(decodedHmacKey, HMAC_ALGORITHM)
        val mac = Mac.getInstance(HMAC_ALGORITHM)
        mac.init(key)
        // The algorithm identifier and the iv are hashed ahead of the encrypted bytes, so neither
        // can be altered without the hmac check failing.
        mac.update(algorithmIdentifier.toString().toByteArray())
        mac.update(iv)
        var more = true
        try {
            while (more) {
                val sourceBytes = ByteArray(FILE_BLOCK_SIZE)
                // A read may return fewer than FILE_BLOCK_SIZE bytes, so only bytesRead bytes are
                // fed to the mac; a negative count marks the end.
                val bytesRead = inputStream.read(sourceBytes, 0, FILE_BLOCK_SIZE)
                if (bytesRead < 0) {
                    more = false
                } else {
                    mac.update(sourceBytes, 0, bytesRead)
                }
            }
        } finally {
            // The stream is closed here, even when a read fails, so callers must not reuse it
            // afterwards.
            inputStream.close()
        }

        val rawHmac = mac.doFinal()
        return rawHmac.joinToString("") { "%02X".format(it) }.lowercase()
    }

    private fun createToken(algorithmIdentifier: Int, iv: ByteArray, cipherText: ByteArray): String {
        // The identifier is encoded as its decimal text, not as binary.
        val algorithmB64 = base64EncoderDecoder.base64EncodeToString(algorithmIdentifier.toString())
        val ivB64 = base64EncoderDecoder.toBase64EncodedString(iv)
        val cipherTextB64String = base64EncoderDecoder.toBase64EncodedString(cipherText)

        // The layout is "<identifier>.<iv>.<ciphertext>", with each part base64-encoded.
        return "${algorithmB64}$TOKEN_DELIMITER${ivB64}$TOKEN_DELIMITER$cipherTextB64String"
    }

    fun decrypt(token: String): String {
        val extractedCyoCryptoToken = extractToken(token)
        // The hmac is verified before any decryption, so a tampered token fails with
        // InvalidTokenException and never reaches the cipher.
        if (!hmacIsValid(extractedCyoCryptoToken)) {
            throw InvalidTokenException("Invalid hmac")
        }
        val cipher = getDecryptionCipher(getSymmetricAlgorithm(extractedCyoCryptoToken).cipherTypeString, extractedCyoCryptoToken.iv)
        // The decrypted bytes are decoded as UTF-8, matching how encrypt turned the text into
        // bytes.
        return String(cipher.doFinal(extractedCyoCryptoToken.cipherText))
    }

    fun decryptWithoutHmac(token: String): String {
        val extractedCyoCryptoToken = extractToken(token)
        // Only the token's own identifier and iv drive decryption; nothing here confirms that the
        // ciphertext was unaltered.
        val cipher = getDecryptionCipher(getSymmetricAlgorithm(extractedCyoCryptoToken).cipherTypeString, extractedCyoCryptoToken.iv)
        return String(cipher.doFinal(extractedCyoCryptoToken.cipherText))
    }

    fun createFile(inputStream: InputStream, outputFile: File, algorithmIdentifier: Int = Aes256Cbc.identifier): StreamEncryptionResponse {
        val iv = generateIv()
        val cipher = getEncryptionCipher(getSymmetricAlgorithm(algorithmIdentifier).cipherTypeString, iv)
        val cipherInputStream = CipherInputStream(inputStream, cipher)
        val fileOutputStream = FileOutputStream(outputFile)
        try {
            // copyTo pulls the plaintext through the cipher, and the cipher's final block is
            // emitted when the source reaches its end.
            cipherInputStream.copyTo(fileOutputStream)
        } finally {
            // The streams are closed in the finally block, so the output file is complete before
            // it is hashed below.
            inputStream.close()
            cipherInputStream.close()
            fileOutputStream.close()
        }
        // The returned hmac covers the algorithm identifier, the iv and the encrypted file
        // contents, not the plaintext. The caller needs this value and the iv to call decrypt later.
        val fileHmac = hmacKey?.let { hashHmac(outputFile, it, algorithmIdentifier, iv) } ?: throw InvalidHmacException()
        return StreamEncryptionResponse(algorithmIdentifier, outputFile, iv, fileHmac)
    }

    /**
     * Creates an EncryptionCipherData object that contains all the information you need to encrypt
     * a file,stream etc with a generated IV and this instance's key.
     * You will need to keep track of the IV used to when building any decryption.
     */
    fun createEncryptionCipher(algorithmIdentifier: Int = Aes256Cbc.identifier): EncryptionCipherData {
        val iv = generateIv()
        val algorithm= getSymmetricAlgorithm(algorithmIdentifier)
        // Fails before any cipher is created when the instance has no hmac key, since the returned
        // data carries that key.
        val hmacKey = hmacKey ?: throw InvalidHmacException()
        val cipher = getEncryptionCipher(algorithm.cipherTypeString, iv)
        return EncryptionCipherData(secretKey, iv, hmacKey, algorithm, cipher)
    }

    /**
     * Unlike createFile, this computes no hmac and needs no hmac key; the caller must keep the
     * returned iv to decrypt later.
     */
    fun createCipherInputStream(inputStream: InputStream, algorithmIdentifier: Int = Aes256Cbc.identifier): CipherStreamResponse {
        val iv = generateIv()
        val cipher = getEncryptionCipher(getSymmetricAlgorithm(algorithmIdentifier).cipherTypeString, iv)
        val cipherInputStream = CipherInputStream(inputStream, cipher)
        return CipherStreamResponse(algorithmIdentifier, cipherInputStream, iv)
    }

    fun decrypt(algorithmIdentifier: Int, iv: ByteArray, hmac: String, createInputStream: () -> InputStream): CipherInputStream {
        // hashHmac reads this first stream to its end and closes it, which is why
        // createInputStream is called a second time below for the data.
        val inputStream = createInputStream()
        // The hmac is taken over the algorithm identifier, the iv and the encrypted bytes exactly
        // as createFile wrote them, and is compared before any decryption is done.
        val fileHmac = hmacKey?.let { hashHmac(inputStream, it, algorithmIdentifier, iv) } ?: throw InvalidHmacException()
        if (!hmacMatches(fileHmac, hmac)) {
            throw InvalidHmacException()
        }
        val cipher = getDecryptionCipher(getSymmetricAlgorithm(algorithmIdentifier).cipherTypeString, iv)
        // This second call must yield the same bytes as the first, or the verified hmac says
        // nothing about what is decrypted.
        val dataInputStream = createInputStream()

        // Decryption happens lazily as the caller reads the returned stream, and the caller must
        // close it.
        return CipherInputStream(dataInputStream, cipher)
    }

    /**
     * Keep in mind every instance uses the same underlying key, so be sure to use a different IV
     * when encrypting multiple pieces of data with the same key.
     */
    private fun getEncryptionCipher(algorithm: String, iv: ByteArray): Cipher {
        return Cipher.getInstance(algorithm).apply {
            // The iv must be 16 bytes to match the AES block; generateIv always produces that
            // length.
            init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
        }
    }

    private fun getDecryptionCipher(algorithm: String, iv: ByteArray): Cipher {
        return Cipher.getInstance(algorithm).apply {
            init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
        }
    }

    private fun hmacIsValid(extractedCyoCryptoToken: CyoCryptoToken): Boolean {
        // The hmac is checked against the token rebuilt from its decoded parts and re-encoded by
        // createToken, not against the received text as it stands.
        val tokenWithoutHmacString = createTokenStringFromToken(extractedCyoCryptoToken)

        // A missing hmac key throws here rather than counting as a mismatch.
        val hmac = hmacKey?.let { hashHmac(tokenWithoutHmacString, it) } ?: throw InvalidHmacException("Hmac Key must be defined")
        return hmacMatches(hmac, extractedCyoCryptoToken.expectedHmac)
    }

    private fun hmacMatches(computed: String, expected: String?): Boolean {
        // A token without an hmac part never matches.
        if (expected == null) {
            return false
        }
        // Both sides are lowercased first, so an uppercase hex hmac from the caller still matches.
        return MessageDigest.isEqual(
            computed.lowercase().toByteArray(Charsets.UTF_8),
            expected.lowercase().toByteArray(Charsets.UTF_8)
        )
    }

    private fun createTokenStringFromToken(cyoCryptoToken: CyoCryptoToken): String {
        val algorithmIdentifier = cyoCryptoToken.algorithmIdentifier
        // The identifier bytes are read as UTF-8 decimal text and parsed, so non-numeric text
        // throws NumberFormatException.
        return createToken(algorithmIdentifier.toString(Charsets.UTF_8).toInt(), cyoCryptoToken.iv, cyoCryptoToken.cipherText)
    }

    /**
     * Subclasses can override this to map further identifiers; the base class accepts only
     * Aes256Cbc and throws UnsupportedAlgorithmException for any other value.
     */
    protected open fun getSymmetricAlgorithm(identifier: Int): Algorithms {
        return when (identifier) {
            Aes256Cbc.identifier -> Aes256Cbc
            else -> throw UnsupportedAlgorithmException()
        }
    }

    private fun getSymmetricAlgorithm(extractedCyoCryptoToken: CyoCryptoToken): Algorithms {
        return getSymmetricAlgorithm(extractedCyoCryptoToken.algorithmIdentifier.toInt())
    }

    private fun extractToken(token: String): CyoCryptoToken {
        // The token string is split into its dot-separated parts, which are handed to
        // CyoCryptoToken.createFromList.
        return CyoCryptoToken.createFromList(token.split(TOKEN_DELIMITER), base64EncoderDecoder)
    }

    private fun generateIv(): ByteArray {
        return ByteArray(IV_LENGTH_IN_BYTES).apply {
            // A fresh SecureRandom fills each new iv, so two encryptions of the same text give
            // different tokens.
            SecureRandom().nextBytes(this)
        }
    }


}
