/*
 * Holds the registration and verification screen state in one state flow and makes the backend
 * calls behind it. The phone number saved from an earlier session fills the state when the
 * ViewModel is created. registerUser saves and checks a number, then registers its E.164 form
 * together with the stored language. verifyUser later sends the code for that same stored number.
 * Each service result is empty on success; otherwise its error message resource stays in the state
 * until errorShown clears it.
 */
package com.melmeza.nectar.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import arrow.core.None
import arrow.core.Some
import com.melmeza.nectar.R
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.services.NectarService
import com.melmeza.nectar.utils.PhoneNumberFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class RegistrationViewModel internal constructor(
    private val nectarService: NectarService,
    private val nectarPreferences: NectarPreferences,
    private val phoneNumberFormatter: PhoneNumberFormatter
) : ViewModel() {

    /**
     * Kept private; observers get the read-only flow below, so only this class changes the state.
     */
    private val _uiData = MutableStateFlow(RegistrationUiData())
    val uiData: StateFlow<RegistrationUiData> = _uiData

    init {
        // numberValid stays false here until updateNumber runs for a number.
        nectarPreferences.phoneNumber?.let { phoneNumber ->
            _uiData.update { it.copy(phoneNumber = phoneNumber) }
        }
    }

    fun registerUser(
        phoneNumber: String? = null,
        deviceId: String,
        pushToken: String
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        phoneNumber?.let {
            nectarPreferences.phoneNumber = it
            // Goes through updateNumber so numberValid is worked out again for the new number.
            updateNumber(it)
        }
        // Fall back to the stored number; without one, report an error and stop
        val userNumber = phoneNumber ?: nectarPreferences.phoneNumber?.let {
            phoneNumberFormatter.formatToNumber(it)
        } ?: run {
            _uiData.update { it.copy(error = R.string.registration_toast_message) }
            // Ends the coroutine here, so register is never called without a number.
            return@launch
        }
        val userLanguage = nectarPreferences.language ?: "en"
        // An empty result means registration succeeded; a present one holds the error to show.
        when (val result =
            nectarService.register(
                phoneNumberFormatter.formatToE164(userNumber)!!,
                userLanguage,
                deviceId,
                pushToken
            )) {
            is None -> _uiData.update { it.copy(userRegistered = true) }
            is Some -> _uiData.update { it.copy(error = result.value.userMessage) }
        }
    }

    fun updateNumber(phoneNumber: String) =
        _uiData.update {
            it.copy(
                phoneNumber = phoneNumber,
                numberValid = phoneNumberFormatter.isNumberValid(phoneNumber)
            )
        }

    fun verifyUser(deviceId: String, pushToken: String, code: String): Job =
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the number saved by registerUser, so a number must have been stored first.
            val userNumber = phoneNumberFormatter.formatToE164(nectarPreferences.phoneNumber)
            when (val result =
                nectarService.verify(userNumber!!, deviceId, pushToken, code)) {
                is None -> {
                    // Saved to preferences as well as to the state, so the flag outlasts this
                    // ViewModel.
                    nectarPreferences.verified = true
                    _uiData.update { it.copy(userVerified = true) }
                }
                is Some -> _uiData.update { it.copy(error = result.value.userMessage) }
            }
        }

    /**
     * Call this once the error is displayed; otherwise it stays in the state and is shown again.
     */
    fun errorShown() = _uiData.update { it.copy(error = null) }

    fun clearNumber() = _uiData.update { it.copy(phoneNumber = null) }

    fun backToRegistration() = _uiData.update { it.copy(userRegistered = false) }

    data class RegistrationUiData(
        val phoneNumber: String? = null,
        val numberValid: Boolean = false,
        val error: Int? = null,
        val userRegistered: Boolean = false,
        val userVerified: Boolean = false,
    )
}
