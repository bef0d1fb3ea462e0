/*
 * Builds an EncryptionService with no arguments for the DI container; the DirectDI passed in goes
 * unused.
 */
package com.melmeza.nectar

import com.melmeza.nectar.utils.EncryptionService
import org.kodein.di.DirectDI

internal object EncryptionServiceCreator : (DirectDI) -> EncryptionService {
    override fun invoke(directDI: DirectDI): EncryptionService {
        return EncryptionService(
        )
    }
}
