/*
 * Gives the DI container a Gson with default settings; the DirectDI goes unused.
 */
package com.melmeza.nectar

import com.google.gson.Gson
import org.kodein.di.DirectDI

internal object GsonCreator : (DirectDI) -> Gson {
    override fun invoke(directDI: DirectDI): Gson {
        return Gson(
        )
    }
}
