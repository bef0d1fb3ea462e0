/*
 * Closed set of cipher choices, each pairing a numeric identifier with a transformation name and a
 * key-generator name.
 */
package com.melmeza.crypto.encryption.models

sealed class Algorithms(
    val identifier: Int,
    val cipherTypeString: String,
    val keyGenType: String
)
