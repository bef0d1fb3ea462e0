/*
 * Registration fields for a device; platform is fixed to android in the class body.
 */
package com.melmeza.nectar.network.request

data class UserRegistration(
    val phoneNumber: String,
    val language: String,
    val deviceId: String,
    val pushToken: String
) {
    private val platform: String = "android"
}
