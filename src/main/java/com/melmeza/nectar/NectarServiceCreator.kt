/*
 * Builds a NectarService from four container bindings, resolved in constructor order: NectarApi,
 * KeyRetrievalService, EncryptionService and Gson. Resolving fails if any one is unbound, and
 * KeyRetrievalService needs NectarApi in turn.
 */
package com.melmeza.nectar

import com.melmeza.nectar.network.NectarApi
import com.melmeza.nectar.services.KeyRetrievalService
import com.melmeza.nectar.services.NectarService
import com.melmeza.nectar.utils.EncryptionService
import com.google.gson.Gson
import org.kodein.di.DirectDI
import org.kodein.di.instance

internal object NectarServiceCreator : (DirectDI) -> NectarService {
    override fun invoke(directDI: DirectDI): NectarService {
        return NectarService(
            directDI.instance<NectarApi>(),
            directDI.instance<KeyRetrievalService>(),
            directDI.instance<EncryptionService>(),
            directDI.instance<Gson>()
        )
    }
}
