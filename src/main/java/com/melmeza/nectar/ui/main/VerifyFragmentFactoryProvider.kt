/*
 * Hands out, on each call, a new VerifyFragmentViewModelFactory built from the stored fragment and
 * tag.
 */
package com.melmeza.nectar.ui.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class VerifyFragmentFactoryProvider(
    private val fragment: Fragment,
    private val tag: Any?
) : () -> ViewModelProvider.Factory {
    override fun invoke() = VerifyFragmentViewModelFactory(fragment, tag)
}
