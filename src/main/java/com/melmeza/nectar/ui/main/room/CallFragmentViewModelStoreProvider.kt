/*
 * Returns the ViewModelStore of whatever ownerProducer yields, evaluated anew on each call. The
 * produced value must be a ViewModelStoreOwner, or the cast throws.
 */
package com.melmeza.nectar.ui.main.room

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class CallFragmentViewModelStoreProvider(
    private val ownerProducer: () -> Any?
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        val owner = ownerProducer() as ViewModelStoreOwner
        return owner.viewModelStore
    }
}
