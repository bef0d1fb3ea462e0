package com.melmeza.nectar.utils

import com.melmeza.nectar.R

/**
 * The server refused the request (400, 401, 403 or 404).
 */
class VerifyFailure(
    developerMessage: String,
    userMessage: Int? = R.string.verification_toast_message
) : NectarException(userMessage, developerMessage)
