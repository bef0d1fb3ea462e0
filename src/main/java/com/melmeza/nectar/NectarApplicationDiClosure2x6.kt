package com.melmeza.nectar

import com.google.gson.Gson
import org.kodein.di.DirectDI

internal object NectarApplicationDiClosure2x6 : (DirectDI) -> Gson {
    override fun invoke(directDI: DirectDI): Gson {
        return Gson(
        )
    }
}
