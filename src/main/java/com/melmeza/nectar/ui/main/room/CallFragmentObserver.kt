/*
 * Adapts a Kotlin function into a LiveData Observer that passes each new value straight to that
 * function. It also exposes the function through FunctionAdapter, which is the basis for its
 * equality and hash code.
 */
package com.melmeza.nectar.ui.main.room

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class CallFragmentObserver(private val function: (it: Any?) -> Unit): Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) = function(value)

    override fun getFunctionDelegate(): Function<*> = function

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
