/*
 * Builds a PhoneNumberFormatter from the Context the container resolves. Resolution fails if no
 * Context is bound.
 */
package com.melmeza.nectar

import android.content.Context
import com.melmeza.nectar.utils.PhoneNumberFormatter
import org.kodein.di.DirectDI
import org.kodein.di.instance

internal object PhoneNumberFormatterCreator : (DirectDI) -> PhoneNumberFormatter {
    override fun invoke(directDI: DirectDI): PhoneNumberFormatter {
        return PhoneNumberFormatter(
            directDI.instance<Context>()
        )
    }
}
