/*
 * Base app error holding a string resource ID and developer text.
 */
package com.melmeza.nectar.utils

sealed class NectarException(
    val userMessage: Int?,
    val developerMessage: String?
)
