/*
 * Choice for RSA in ECB mode with PKCS1 padding, identifier -1.
 */
package com.melmeza.crypto.encryption.models

object Rsa256Pkcs1 : Algorithms(
    -1,
    "RSA/ECB/PKCS1Padding",
    "RSA"
)
