/*
 * Encrypts and decrypts strings with keys kept in the Android Keystore, picking symmetric or RSA
 * key-wrap encryption by key type. encrypt always uses a secret key under the alias and creates it
 * on first use. decrypt never creates a key: it looks up the alias, checks whether the entry is a
 * private key or a secret key, and sends the text to the matching path. Each method loads the
 * keystore itself, so no state is kept between calls. All ciphertext passes through
 * AndroidBase64EncoderDecoder as unwrapped Base64.
 */
package com.melmeza.nectar.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.annotation.VisibleForTesting
import com.melmeza.crypto.encryption.AndroidSymmetricEncryption
import com.melmeza.crypto.encryption.AsymmetricEncryption
import com.melmeza.crypto.encryption.Base64EncoderDecoder
import java.math.BigInteger
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.SecretKey
import javax.security.auth.x500.X500Principal

class EncryptionService {

    /**
     * An alias that already holds an RSA pair makes the cast in getSecretKey throw
     * ClassCastException, because this method always takes the symmetric path.
     */
    fun encrypt(plainText: String, keyAlias: String): String {
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
        keyStore.load(null)

        return symmetricEncrypt(plainText, getSecretKey(keyAlias))
    }

    @VisibleForTesting
    internal fun symmetricEncrypt(plainText: String, secretKey: SecretKey): String{
        // Only the secret key and the encoder are supplied, and the text is encrypted without an
        // HMAC, so symmetricDecrypt must also use decryptWithoutHmac.
        return AndroidSymmetricEncryption(secretKey, null, AndroidBase64EncoderDecoder()).encryptWithoutHmac( plainText )
    }

    @VisibleForTesting
    internal fun asymmetricEncrypt(plainText: String, publicKey: PublicKey): String{
        return AsymmetricEncryption.encryptWithKeyWrap(plainText, publicKey, AndroidBase64EncoderDecoder() )
    }

    /**
     * The private-key check runs before the secret-key check. A missing alias and an entry of any
     * other type both end in the same IllegalStateException.
     */
    fun decrypt(cipherText: String, keyAlias: String): String {
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
        keyStore.load(null)

        return if(keyStore.containsAlias(keyAlias)){
            when{
                keyStore.entryInstanceOf(keyAlias, KeyStore.PrivateKeyEntry::class.java)-> asymmetricDecrypt(cipherText, getRSAKey(keyAlias))
                keyStore.entryInstanceOf(keyAlias, KeyStore.SecretKeyEntry::class.java)-> symmetricDecrypt(cipherText, getSecretKey(keyAlias))
                else -> throw IllegalStateException("Key missing from keystore")
            }
        }else{
            throw IllegalStateException("Key missing from keystore")

        }
    }

    /**
     * No keystore is used here: the public key comes in as a String, and the result can be read by
     * decrypt only if its alias holds the matching private key.
     */
    fun encryptWithKeyWrap(plainText: String, publicKey: String): String{
        return AsymmetricEncryption.encryptWithKeyWrap(plainText, publicKey, AndroidBase64EncoderDecoder() )
    }

    @VisibleForTesting
    internal fun symmetricDecrypt(cipherText: String, secretKey: SecretKey): String {
        return AndroidSymmetricEncryption(secretKey, null, AndroidBase64EncoderDecoder()).decryptWithoutHmac( cipherText)
    }

    @VisibleForTesting
    internal fun asymmetricDecrypt(cipherText: String, privateKey: PrivateKey): String {
        return AsymmetricEncryption.decryptWithKeyWrap(cipherText, privateKey, AndroidBase64EncoderDecoder() )
    }

    /**
     * Gets or creates the key: the first call for an alias generates it, and later calls read the
     * stored entry. getEntry is given no protection parameter.
     */
    @SuppressLint("InlinedApi")
    @VisibleForTesting
    internal fun getSecretKey(keyAlias: String): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
        keyStore.load(null)


        return if (keyStore.containsAlias(keyAlias)) {
            val secretKeyEntry = keyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry
            secretKeyEntry.secretKey
        } else {
            createSecretKey(keyAlias)
        }
    }

    @SuppressLint("InlinedApi")
    @VisibleForTesting
    internal fun createSecretKey(keyAlias: String): SecretKey {

        // CBC with PKCS7 padding for both directions; turning off randomized encryption lets
        // callers give their own IV to the keystore cipher.
        val spec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setRandomizedEncryptionRequired(false)
            .build()

        // The key is generated inside the AndroidKeyStore provider under keyAlias, so the next
        // getSecretKey call finds it by containsAlias.
        return AndroidSymmetricEncryption.generateSecretKey(spec, ANDROID_KEY_STORE)
    }

    @VisibleForTesting
    internal fun getRSAKey(keyAlias: String): PrivateKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
        keyStore.load(null)

        return if (keyStore.containsAlias(keyAlias)) {
            val privateKeyEntry = keyStore.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
            privateKeyEntry.privateKey
        } else {
            createRSAKey(keyAlias)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @VisibleForTesting
    internal fun createRSAKey(keyAlias: String): PrivateKey {
        // The certificate is valid from now until one year later, since Calendar.add moves end
        // forward by one year.
        val start = GregorianCalendar()
        val end = GregorianCalendar()
        end.add(Calendar.YEAR, 1)

        val kpg = java.security.KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_RSA,
            ANDROID_KEY_STORE
        )
        // The certificate subject is built from the alias, for example alias "k1" gives "CN=k1".
        val spec = KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setCertificateSubject(X500Principal("CN=$keyAlias"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .setCertificateSerialNumber(BigInteger.valueOf(1337))
            .setCertificateNotBefore(start.time)
            .setCertificateNotAfter(end.time)
            .build()

        // Generating through the AndroidKeyStore provider also stores the pair under keyAlias,
        // which is why later getRSAKey calls find it.
        kpg.initialize(spec)
        val kp = kpg.genKeyPair()
        return kp.private
    }

    /**
     * Unlike createRSAKey, this sets key validity dates rather than certificate dates and sets no
     * digest or padding.
     */
    @VisibleForTesting
    internal fun createLegacyRSAKey(keyAlias: String): PrivateKey {
        val start = GregorianCalendar()
        val end = GregorianCalendar()
        end.add(Calendar.YEAR, 1)

        val kpg = java.security.KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_RSA,
            ANDROID_KEY_STORE
        )
        val spec = KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setCertificateSubject(X500Principal("CN=$keyAlias"))
            .setCertificateSerialNumber(BigInteger.valueOf(1337))
            .setKeyValidityStart(start.time)
            .setKeyValidityEnd(end.time)
            .build()

        kpg.initialize(spec)
        val kp = kpg.genKeyPair()
        return kp.private
    }

    /**
     * NO_WRAP keeps the Base64 output on one line with no line breaks, and Kotlin's toByteArray
     * uses UTF-8.
     */
    class AndroidBase64EncoderDecoder : Base64EncoderDecoder {

        override fun base64Decode(stringToDecode: String): ByteArray{
            return Base64.decode(stringToDecode, Base64.NO_WRAP)
        }

        override fun base64EncodeToString(stringToEncode: String): String {
            return Base64.encodeToString(stringToEncode.toByteArray(), Base64.NO_WRAP)
        }

        override fun toBase64EncodedString(byteArrayToEncode: ByteArray): String {
            return Base64.encodeToString(byteArrayToEncode, Base64.NO_WRAP)
        }
    }

    companion object {
        /**
         * The same name serves as the KeyStore type and as the key generator's provider.
         */
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
    }
}
