/*
 * Generates key pairs of Rsa256Pkcs1's key type, sized by AsymmetricEncryption.PRIVATE_KEY_BITS
 * (2048). create returns both keys as Base64 strings of their encoded bytes. createWithoutWrapper
 * returns the JDK key pair as is. Each call builds a new generator and a fresh pair.
 */
package com.melmeza.crypto.encryption

import com.melmeza.crypto.encryption.models.Rsa256Pkcs1
import java.security.KeyPairGenerator

public data class KeyPair(val publicKey: String, val privateKey: String) {
    public companion object {
        public fun create(
            base64EncoderDecoder: Base64EncoderDecoder = Base64EncoderDecoderImpl()
        ): KeyPair {
            val kpg =
                KeyPairGenerator.getInstance(Rsa256Pkcs1.keyGenType).apply {
                    initialize(AsymmetricEncryption.PRIVATE_KEY_BITS)
                }
            val keyPair = kpg.genKeyPair()

            // AsymmetricEncryption's string overloads decode these strings back into X.509 public
            // and PKCS#8 private key specs. They need a matching Base64 decoder to do so.
            val publicKey =
                base64EncoderDecoder.toBase64EncodedString(
                    keyPair.public.encoded
                )
            val privateKey =
                base64EncoderDecoder.toBase64EncodedString(
                    keyPair.private.encoded
                )

            return KeyPair(publicKey, privateKey)
        }

        public fun createWithoutWrapper(): java.security.KeyPair {
            val kpg =
                KeyPairGenerator.getInstance(Rsa256Pkcs1.keyGenType).apply {
                    initialize(AsymmetricEncryption.PRIVATE_KEY_BITS)
                }
            return kpg.genKeyPair()
        }
    }
}
