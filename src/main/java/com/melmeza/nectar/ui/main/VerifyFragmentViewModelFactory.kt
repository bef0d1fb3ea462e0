/*
 * Creates view models for VerifyFragment by asking the fragment's Kodein container for a
 * RegistrationViewModel. Whatever is bound for that type, under the given tag, supplies the
 * instance and its dependencies.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.melmeza.nectar.ui.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melmeza.nectar.RegistrationViewModelTypeReference
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken

class VerifyFragmentViewModelFactory(
    private val fragment: Fragment,
    private val tag: Any?
) : ViewModelProvider.Factory {

    /**
     * Ignores modelClass and always resolves a RegistrationViewModel under the given tag.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The fragment must implement DIAware, or this cast throws ClassCastException.
        val directDI = (fragment as DIAware).direct.directDI
        // Builds a Kodein type token from the type argument that
        // RegistrationViewModelTypeReference captures as its supertype.
        @Suppress("UNCHECKED_CAST")
        val token = typeToken(RegistrationViewModelTypeReference().superType) as JVMTypeToken<RegistrationViewModel>
        @Suppress("UNCHECKED_CAST")
        return directDI.Provider(
            GenericJVMTypeTokenDelegate(token, RegistrationViewModel::class.java),
            tag
        ).invoke() as T
    }
}
