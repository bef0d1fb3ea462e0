// Stand-in for Kodein's android-x view-model module, which no registry here serves: a view model
// kept in the owner's store and, when first asked for, resolved from the DI.
package org.kodein.di.android.x.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.type.generic

inline fun <F, reified VM : ViewModel> F.viewModel(
    tag: Any? = null,
    noinline ownerProducer: () -> ViewModelStoreOwner = { this }
): Lazy<VM> where F : Fragment, F : DIAware =
    createViewModelLazy(VM::class, { ownerProducer().viewModelStore }, factoryProducer = {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                direct.Instance(generic<VM>(), tag) as T
        }
    })
