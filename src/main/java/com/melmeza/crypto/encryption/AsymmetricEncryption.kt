package com.melmeza.crypto.encryption

import com.melmeza.crypto.encryption.models.Payload
import com.melmeza.crypto.encryption.models.Rsa256Pkcs1
import com.melmeza.crypto.exceptions.InvalidRSAResourceException
import com.melmeza.crypto.exceptions.InvalidTokenException
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException

/**
 * RSA encryption for achieving confidentiality.
 */
public object AsymmetricEncryption {
    public const val PRIVATE_KEY_BITS = 2048

    /**
     * Encrypt plainText with PublicKey placed within a String
     *
     * @param plainText - plainText that needs to be encrypted
     * @param publicKeyString - keys used to encrypt/decrypt
     * @param base64EncoderDecoder - interface to later decode plain text
     * @return cipher text encoded
     */
    public fun encrypt(
        plainText: ByteArray,
        publicKeyString: String,
        base64EncoderDecoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()
    ): ByteArray {
        return encrypt(plainText, publicKeyFromString(publicKeyString, base64EncoderDecoder))
    }

    /**
     * Encrypt plainText with PublicKey Object
     *
     * @param plainText - plainText that needs to be encrypted
     * @param publicKey - object key used to encrypt
     * @return cipher text encoded
     */
    public fun encrypt(plainText: ByteArray, publicKey: PublicKey): ByteArray {
        // this is an exception throwing function,
        // so we will not be catching the following exceptions:
        // * NoSuchAlgorithmException
        // * IllegalBlockSizeException
        // * BadPaddingException
        // * IllegalStateException

        val cipher = Cipher.getInstance(Rsa256Pkcs1.cipherTypeString).apply {
            init(Cipher.ENCRYPT_MODE, publicKey)
        }

        return cipher.doFinal(plainText)
    }

    /**
     * Decrypt cipherText with PrivateKey
     *
     * @param cipherText - ciphertext that  needs to be decrypted
     * @param privateKeyString - keys used to decrypt the text
     * @param encoder - interface to later decode the plainText
     * @return plain text decoded
     */
    public fun decrypt(
        cipherText: ByteArray,
        privateKeyString: String,
        encoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()
    ): ByteArray {
        return decrypt(cipherText, privateKeyFromString(privateKeyString, encoder))
    }

    /**
     * Decrypt cipherText with PrivateKey Object
     *
     * @param cipherText - ciphertext that  needs to be decrypted
     * @param privateKey - keys used to decrypt the text
     * @return plain text decoded
     */
    public fun decrypt(cipherText: ByteArray, privateKey: PrivateKey): ByteArray {
        return try {
            val cipher = Cipher.getInstance(Rsa256Pkcs1.cipherTypeString).apply {
                init(Cipher.DECRYPT_MODE, privateKey)
            }

            cipher.doFinal(cipherText)
        } catch (e: Exception) {
            when (e) {
                is BadPaddingException, is IllegalBlockSizeException -> {
                    throw InvalidRSAResourceException("RSA keypair was not generated correctly or incorrect key is being used. Original message: ${e.message}")
                }
                else -> {
                    throw InvalidTokenException()
                }
            }
        }
    }

    /**
     * Encrypt plainText with PublicKey placed within a String with key wrapping
     *
     * @param plainText - plainText that needs to be encrypted
     * @param publicKeyString - keys used to encrypt/decrypt
     * @param encoder - interface to later decode plain text
     * @return cipher text encoded
     */
    public fun encryptWithKeyWrap(
        plainText: String,
        publicKeyString: String,
        encoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()
    ): String {
        val key = SymmetricEncryption.generateSecretKey()
        return encode(
            SymmetricEncryption(key, null, encoder).encryptWithoutHmac(plainText),
            encrypt(key, publicKeyString, encoder),
            encoder
        )
    }

    /**
     * Encrypt plainText with PublicKey Object with key wrapping
     *
     * @param plainText - plainText that needs to be encrypted
     * @param publicKey - object key used to encrypt
     * @return cipher text encoded
     */
    public fun encryptWithKeyWrap(
        plainText: String,
        publicKey: PublicKey,
        base64EncoderDecoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()
    ): String {
        val key = SymmetricEncryption.generateSecretKey()
        return encode(
            SymmetricEncryption(key, null, base64EncoderDecoder).encryptWithoutHmac(plainText),
            encrypt(key, publicKey),
            base64EncoderDecoder
        )
    }

    /**
     * Decrypt cipherText with PrivateKey with key wrapping
     *
     * @param cipherTextString - ciphertext that  needs to be decrypted
     * @param privateKeyString - keys used to decrypt the text
     * @param base64EncoderDecoder - interface to later decode the plainText
     * @return plain text decoded
     */
    public fun decryptWithKeyWrap(
        cipherTextString: String,
        privateKeyString: String,
        base64EncoderDecoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()
    ): String {
        val payload =
            decode(cipherTextString, base64EncoderDecoder)
        val symmetricKey = decrypt(payload.key, privateKeyString, base64EncoderDecoder)
        return SymmetricEncryption(symmetricKey, null, base64EncoderDecoder)
            .decryptWithoutHmac(payload.cipherText)
    }

    /**
     * Decrypt cipherText with PrivateKey Object with key wrapping
     *
     * @param cipherTextString - ciphertext that  needs to be decrypted
     * @param privateKey - keys used to decrypt the text
     * @param base64EncoderDecoder - interface to decode the plainText
     * @return plain text decoded
     */
    public fun decryptWithKeyWrap(
        cipherTextString: String,
        privateKey: PrivateKey,
        base64EncoderDecoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()
    ): String {
        val payload =
            decode(cipherTextString, base64EncoderDecoder)
        val symmetricKey = decrypt(payload.key, privateKey)
        return SymmetricEncryption(
            symmetricKey, null, base64EncoderDecoder
        ).decryptWithoutHmac(payload.cipherText)
    }

    /**
     * - Encode cipherText with base64
     * - Encode encryptedSecretKey with base64
     * - Combine with delimiter
     *
     * base64 encoded cipherText + "." + base64 encoded encryptedSecretKey
     */
    private fun encode(
        cipherText: String,
        encryptedSecretKey: ByteArray,
        encoder: Base64EncoderDecoder
    ): String {
        val cipherTextBase64 = encoder.base64EncodeToString(cipherText)
        val keyBase64 = encoder.toBase64EncodedString(encryptedSecretKey)
        return "$cipherTextBase64.$keyBase64"
    }

    /**
     * Generate the associated payload from the encoded string
     */
    private fun decode(
        encodedString: String,
        encoder: Base64EncoderDecoder
    ): Payload {
        val splitString = encodedString.split(".")
        if (splitString.size != 2) {
            throw InvalidTokenException("Token was not in the expected format")
        }

        val cipherTextBase64 = encoder.base64Decode(splitString[0])
        val base64CipherText = String(cipherTextBase64)

        val base64Key = encoder.base64Decode(splitString[1])

        return Payload(base64CipherText, base64Key)
    }

    /**
     * Create PublicKey from String within base64 exception
     *
     * @param publicKeyString - the public key within a String
     * @return publicKey object
     */
    private fun publicKeyFromString(
        publicKeyString: String,
        base64EncoderDecoder: Base64EncoderDecoder
    ): PublicKey {
        try {
            val publicKeyBytes = base64EncoderDecoder.base64Decode(publicKeyString)
            val keyFactory =
                KeyFactory.getInstance(Rsa256Pkcs1.keyGenType)
            return keyFactory.generatePublic(X509EncodedKeySpec(publicKeyBytes))
        } catch (e: InvalidKeySpecException) {
            throw InvalidRSAResourceException()
        }
    }

    /**
     * Create PrivateKey from String within base64 exception
     *
     * @param privateKeyString - the private key within a String
     * @return privateKey object
     */
    private fun privateKeyFromString(
        privateKeyString: String,
        base64EncoderDecoder: Base64EncoderDecoder
    ): PrivateKey {
        try {
            val privateKeyBytes = base64EncoderDecoder.base64Decode(privateKeyString)
            val keyFactory =
                KeyFactory.getInstance(Rsa256Pkcs1.keyGenType)
            return keyFactory.generatePrivate(PKCS8EncodedKeySpec(privateKeyBytes))
        } catch (e: InvalidKeySpecException) {
            throw InvalidRSAResourceException()
        }
    }
}
