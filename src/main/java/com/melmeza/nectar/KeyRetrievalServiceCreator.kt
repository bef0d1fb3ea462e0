/*
 * Builds a KeyRetrievalService around the NectarApi that the container resolves. Resolution fails
 * if no NectarApi is bound.
 */
package com.melmeza.nectar

import com.melmeza.nectar.network.NectarApi
import com.melmeza.nectar.services.KeyRetrievalService
import org.kodein.di.DirectDI
import org.kodein.di.instance

internal object KeyRetrievalServiceCreator : (DirectDI) -> KeyRetrievalService {
    override fun invoke(directDI: DirectDI): KeyRetrievalService {
        return KeyRetrievalService(
            directDI.instance<NectarApi>()
        )
    }
}
