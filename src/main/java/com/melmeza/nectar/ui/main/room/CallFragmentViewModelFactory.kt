/*
 * Builds a RoomViewModel for a ViewModelProvider by asking the fragment's Kodein container for a
 * provider bound to RoomViewModel under the given tag. The modelClass argument is not consulted,
 * and the result is cast to T.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.melmeza.nectar.ui.main.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken

class CallFragmentViewModelFactory(
    private val fragment: Fragment,
    private val tag: Any?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The fragment must implement DIAware, or this cast throws ClassCastException.
        val directDI = (fragment as DIAware).direct.directDI
        @Suppress("UNCHECKED_CAST")
        val token = typeToken(RoomViewModelTypeReference().superType) as JVMTypeToken<RoomViewModel>
        @Suppress("UNCHECKED_CAST")
        return directDI.Provider(
            GenericJVMTypeTokenDelegate(token, RoomViewModel::class.java),
            tag
        ).invoke() as T
    }
}
