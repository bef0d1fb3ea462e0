package com.melmeza.nectar.utils

import com.melmeza.nectar.BuildConfig
import com.melmeza.nectar.network.NectarApi
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object EnvironmentUtil {

    private const val PROD_10_21_SERVER_URL = "https://app.server.example"
    private const val SERVER_URL_SETTING = "NECTAR_SERVER_URL"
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
                retrofitBuilder.baseUrl(serverUrl())
            }
        }
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .client(client)
            .build()
            .create(NectarApi::class.java)
    }

    /**
     * The NECTAR_SERVER_URL setting (a system property, else the build's value) points the app at
     * another server, such as a local one for runs and tests; without it the production URL is used.
     */
    private fun serverUrl(): String =
        System.getProperty(SERVER_URL_SETTING, BuildConfig.NECTAR_SERVER_URL).ifEmpty { PROD_10_21_SERVER_URL }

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
