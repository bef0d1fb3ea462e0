package com.melmeza.nectar.network.response

/**
 * Body of GET public-key: the server's RSA public key, PEM encoded.
 */
data class PublicKey(
    val key: String
)
