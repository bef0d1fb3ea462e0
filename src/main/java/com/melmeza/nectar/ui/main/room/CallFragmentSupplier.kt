/*
 * Returns the same stored fragment on every call, as a fragment producer.
 */
package com.melmeza.nectar.ui.main.room

import androidx.fragment.app.Fragment

class CallFragmentSupplier(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
