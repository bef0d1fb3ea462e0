package com.melmeza.nectar.utils

import com.melmeza.nectar.R

/**
 * Any failure without a known cause, most often the server could not be reached.
 */
class UnknownException(
    developerMessage: String?,
    userMessage: Int? = R.string.exception_server_unavailable
) : NectarException(userMessage, developerMessage)
