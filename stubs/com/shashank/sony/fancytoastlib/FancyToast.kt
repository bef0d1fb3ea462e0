// Stand-in for the FancyToast library, which no registry here serves: a plain Toast with the text.
package com.shashank.sony.fancytoastlib

import android.content.Context
import android.widget.Toast

object FancyToast {
    const val WARNING = 3
    const val ERROR = 4

    @JvmStatic
    fun makeText(context: Context, message: CharSequence, duration: Int, type: Int, androidIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)
}
