/*
 * Stores three values in a private SharedPreferences file. Each getter reads the file on every
 * access. Each setter applies its change asynchronously to disk, but the change shows in memory at
 * once, so a get right after a set already sees the new value.
 */
package com.melmeza.nectar.data

import android.app.Application
import android.content.Context
import com.melmeza.nectar.utils.EncryptionService

/**
 * The user's saved state. The phone number is kept encrypted with a key from the key store.
 */
class NectarPreferences(
    application: Application,
    private val encryptionService: EncryptionService
) {
    private val preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The value passes through encrypt on write and decrypt on read, both under one fixed alias.
     * Setting null removes the entry, and a later get then returns null without calling decrypt.
     */
    var phoneNumber: String?
        get() = preferences.getString(PHONE_NUMBER, null)?.let { encryptionService.decrypt(it, PHONE_NUMBER_KEY_ALIAS) }
        set(value) = preferences.edit()
            .putString(PHONE_NUMBER, value?.let { encryptionService.encrypt(it, PHONE_NUMBER_KEY_ALIAS) })
            .apply()

    var language: String?
        get() = preferences.getString(LANGUAGE, null)
        set(value) = preferences.edit().putString(LANGUAGE, value).apply()

    /**
     * Reads false until a value is first stored.
     */
    var verified: Boolean
        get() = preferences.getBoolean(VERIFIED, false)
        set(value) = preferences.edit().putBoolean(VERIFIED, value).apply()

    companion object {
        private const val PREFERENCES_NAME = "nectar_preferences"
        private const val PHONE_NUMBER = "phone_number"
        private const val LANGUAGE = "language"
        private const val VERIFIED = "verified"
        private const val PHONE_NUMBER_KEY_ALIAS = "nectar_phone_number_key"
    }
}
