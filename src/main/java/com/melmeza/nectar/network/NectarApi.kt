/*
 * Declares the Retrofit suspend endpoints: a GET for the server's public key, and three POSTs
 * under the nectar path for verify, register and push-token update. Each POST sends an
 * EncryptedPayload body and returns an empty Response<Void>, so success is read from the status
 * code.
 */
package com.melmeza.nectar.network

import com.melmeza.nectar.network.request.EncryptedPayload
import com.melmeza.nectar.network.response.PublicKey
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface NectarApi {

    @GET(PUBLIC_KEY)
    suspend fun getServerKey(): Response<PublicKey>

    @POST("${NECTAR}/${VERIFY}")
    suspend fun verifyUser(@Body data: EncryptedPayload): Response<Void>

    @POST("${NECTAR}/${REGISTER}")
    suspend fun registerUser(@Body data: EncryptedPayload): Response<Void>

    @POST("${NECTAR}/${UPDATE_TOKEN}")
    suspend fun updateUserToken(@Body data: EncryptedPayload): Response<Void>

    companion object {
        const val NECTAR = "nectar"
        const val PUBLIC_KEY = "public-key"
        const val VERIFY = "verify"
        const val REGISTER = "register"
        const val UPDATE_TOKEN = "update-push-token"
    }
}
