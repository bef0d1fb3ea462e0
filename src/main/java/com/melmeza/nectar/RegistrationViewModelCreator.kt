/*
 * Builds a RegistrationViewModel from the container's NectarService, NectarPreferences and
 * PhoneNumberFormatter. The creators of those types pull in further bindings, so the whole chain
 * must resolve.
 */
package com.melmeza.nectar

import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.services.NectarService
import com.melmeza.nectar.ui.main.RegistrationViewModel
import com.melmeza.nectar.utils.PhoneNumberFormatter
import org.kodein.di.DirectDI
import org.kodein.di.instance

internal object RegistrationViewModelCreator : (DirectDI) -> RegistrationViewModel {
    override fun invoke(directDI: DirectDI): RegistrationViewModel {
        return RegistrationViewModel(
            directDI.instance<NectarService>(),
            directDI.instance<NectarPreferences>(),
            directDI.instance<PhoneNumberFormatter>()
        )
    }
}
