package com.melmeza.nectar.utils

import android.content.Context
import android.telephony.PhoneNumberUtils
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

/**
 * Numbers without a country code are interpreted as US numbers.
 */
private const val DEFAULT_COUNTRY_ISO = "US"

/**
 * Class containing methods to format, unformat, or validate phone numbers
 *
 * @param[context] Context required to construct [PhoneNumberUtil]
 */
class PhoneNumberFormatter(context: Context) {

    private val phoneNumberUtil = PhoneNumberUtil.createInstance(context)

    /**
     * Formats a phone number for numbers in the United States
     *
     * @param[number] Phone number to be formatted
     */
    fun formatToNumber(number: String): String? {
        // Returns null when the number cannot be formatted.
        return PhoneNumberUtils.formatNumber(number, DEFAULT_COUNTRY_ISO)
    }

    /**
     * Removes the formatting from the passed in phone number
     *
     * @param[number] Phone number to be unformatted
     *
     * @return Returns the unformatted number
     */
    fun unformatNumber(number: String?): String {
        // Keeps digits and a leading plus sign, dropping separators such as spaces and dashes.
        return PhoneNumberUtils.normalizeNumber(number)
    }

    /**
     * Formats a phone number to e.164 format for numbers in the United States
     *
     * @param[number] Phone number to be formatted
     */
    fun formatToE164(number: String?): String? {
        // Returns null when the input cannot be turned into an E.164 number.
        return PhoneNumberUtils.formatNumberToE164(number, DEFAULT_COUNTRY_ISO)
    }

    /**
     * Checks if the passed in number is valid in the United States
     *
     * @param[number] Phone number to be validated
     *
     * @return Boolean for whether or not the passed in number is valid
     */
    fun isNumberValid(number: String?): Boolean {
        // A number that cannot be parsed, including null, counts as invalid instead of throwing.
        return try {
            phoneNumberUtil.isValidNumber(
                phoneNumberUtil.parse(
                    number,
                    DEFAULT_COUNTRY_ISO
                )
            )
        } catch (e: NumberParseException) {
            false
        }
    }

}
