package com.melmeza.nectar

import com.melmeza.nectar.network.NectarApi
import com.melmeza.nectar.services.KeyRetrievalService
import org.kodein.di.DirectDI
import org.kodein.di.instance

internal object NectarApplicationDiClosure2x7 : (DirectDI) -> KeyRetrievalService {
    override fun invoke(directDI: DirectDI): KeyRetrievalService {
        return KeyRetrievalService(
            directDI.instance<NectarApi>()
        )
    }
}
