package com.melmeza.nectar.utils

import com.melmeza.nectar.network.NectarApi
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object EnvironmentUtil {

    private const val PROD_10_21_SERVER_URL = "https://app.server.example"
    /**
     * Only one environment exists, so every when over it has a single branch.
     */
    private val ENVIRONMENT : Environment = Environment.PRODUCTION

    fun makeApiService(): NectarApi {
        val client = OkHttpClient.Builder().build()

        val retrofitBuilder = Retrofit.Builder()

        // The when selects the base URL; the rest of the builder chain applies to whichever branch
        // is taken.
        return when (ENVIRONMENT) {
            Environment.PRODUCTION -> {
                retrofitBuilder.baseUrl(PROD_10_21_SERVER_URL)
            }
        }
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .client(client)
            .build()
            .create(NectarApi::class.java)
    }

    fun getDatadogToken(): String{
        return when(ENVIRONMENT){
            Environment.PRODUCTION -> "DATADOG_CLIENT_TOKEN_PLACEHOLDER"
        }
    }

    //region Private
    private enum class Environment {
        PRODUCTION
    }
    //endregion
}
