/*
 * Hands out, on each call, a new CallFragmentViewModelFactory built from the stored fragment and
 * tag.
 */
package com.melmeza.nectar.ui.main.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class CallFragmentFactoryProvider(
    private val fragment: Fragment,
    private val tag: Any?
) : () -> ViewModelProvider.Factory {
    override fun invoke() = CallFragmentViewModelFactory(fragment, tag)
}
