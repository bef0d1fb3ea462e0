/*
 * Verification fields with the numeric code; platform is fixed to android in the body.
 */
package com.melmeza.nectar.network.request

data class UserVerification(
    val code: Int,
    val phoneNumber: String,
    val deviceId: String,
    val pushToken: String
) {
    private val platform: String = "android"
}
