/*
 * Server-unreachable error whose user message defaults to a string resource.
 */
package com.melmeza.nectar.utils

import com.melmeza.nectar.R

class ServerUnavailable(
    userMessage: Int? = R.string.exception_server_unavailable,
    developerMessage: String
) : NectarException(userMessage, developerMessage)
