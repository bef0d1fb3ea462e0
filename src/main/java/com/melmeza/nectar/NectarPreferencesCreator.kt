/*
 * Builds NectarPreferences from the container's Application and EncryptionService, so both must be
 * bound. That EncryptionService then encrypts and decrypts the stored phone number.
 */
package com.melmeza.nectar

import android.app.Application
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.utils.EncryptionService
import org.kodein.di.DirectDI
import org.kodein.di.instance

internal object NectarPreferencesCreator : (DirectDI) -> NectarPreferences {
    override fun invoke(directDI: DirectDI): NectarPreferences {
        return NectarPreferences(
            directDI.instance<Application>(),
            directDI.instance<EncryptionService>()
        )
    }
}
