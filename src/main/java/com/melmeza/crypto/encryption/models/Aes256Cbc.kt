/*
 * Singleton algorithm choice for AES in CBC mode with PKCS5 padding, identifier 1.
 */
package com.melmeza.crypto.encryption.models

object Aes256Cbc : Algorithms(
    1,
    "AES/CBC/PKCS5Padding",
    "AES"
)
