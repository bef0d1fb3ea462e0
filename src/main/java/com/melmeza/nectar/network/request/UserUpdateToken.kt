/*
 * Push-token update fields; platform is fixed to android in the class body.
 */
package com.melmeza.nectar.network.request

data class UserUpdateToken(
    val phoneNumber: String,
    val deviceId: String,
    val pushToken: String
) {
    private val platform: String = "android"
}
