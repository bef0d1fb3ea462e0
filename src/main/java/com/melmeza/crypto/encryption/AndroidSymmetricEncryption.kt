/*
 * Makes the Aes256Cbc identifier resolve to the AndroidAes256Cbc algorithm model for the symmetric
 * encryption base class. Its companion also generates secret keys of that model's key type from a
 * named provider.
 */
package com.melmeza.crypto.encryption

import com.melmeza.crypto.encryption.models.Aes256Cbc
import com.melmeza.crypto.encryption.models.Algorithms
import com.melmeza.crypto.encryption.models.AndroidAes256Cbc
import com.melmeza.crypto.exceptions.UnsupportedAlgorithmException
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

public class AndroidSymmetricEncryption(
    secretKey: SecretKey,
    hmacKey: String?,
    base64EncoderDecoder: Base64EncoderDecoder
) : SymmetricEncryption(secretKey, hmacKey, base64EncoderDecoder) {

    /**
     * Any identifier other than Aes256Cbc.identifier throws UnsupportedAlgorithmException, so only
     * that one value maps to an algorithm.
     */
    override fun getSymmetricAlgorithm(identifier: Int): Algorithms {
        if (identifier == Aes256Cbc.identifier) {
            return AndroidAes256Cbc
        }

        throw UnsupportedAlgorithmException()
    }

    public companion object {
        /**
         * Generate a secret key with the given provider based on
         * the provided algorithm parameters.
         */
        public fun generateSecretKey(
            algorithmParameterSpec: AlgorithmParameterSpec,
            provider: String
        ): SecretKey {
            val keyGen = KeyGenerator.getInstance(AndroidAes256Cbc.keyGenType, provider)
            // The spec must be applied before generateKey. If the provider or key type is unknown,
            // getInstance throws before this line is reached.
            keyGen.init(algorithmParameterSpec)

            return keyGen.generateKey()
        }
    }
}
