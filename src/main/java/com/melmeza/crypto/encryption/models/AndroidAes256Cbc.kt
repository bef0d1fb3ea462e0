/*
 * Choice for AES in CBC mode with PKCS7 padding, which shares identifier 1 with Aes256Cbc.
 */
package com.melmeza.crypto.encryption.models

object AndroidAes256Cbc : Algorithms(
    1,
    "AES/CBC/PKCS7Padding",
    "AES"
)
