package com.melmeza.nectar.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import arrow.core.Either
import retrofit2.Response
import timber.log.Timber

//region Response Extensions

/**
 * Parse an [Response] into [Either]
 *
 * Response code cases:
 * - 400, 404, 401, 403 -> "User verification failed: "
 * - 408, 502 or 503 -> "Unable to reach server"
 */
fun <T> Response<T>.parseResponse(): Either<NectarException, T?> {
    // Success returns the body as is, which can be null, hence the nullable Right type.
    return when {
        isSuccessful -> Either.Right(body())
        code() == 400 ||
                code() == 401 ||
                code() == 403 ||
                code() == 404 -> Either.Left(
            VerifyFailure("User verification failed: ${code()}")
        )
        // Any code not listed, including other 5xx codes, falls through to UnknownException.
        code() == 408 ||
                code() == 502 ||
                code() == 503 -> Either.Left(ServerUnavailable(developerMessage = "Unable to reach server"))
        else -> Either.Left(UnknownException("Something went wrong"))
    }
}
//endregion

//region View Extensions

/**
 * Set a [Button] as clickable or not.
 *
 * If button is not clickable, then the button alpha is .75f
 */
fun Button.clickable(
    clickable: Boolean,
    clickListener: View.OnClickListener? = null
) {
    // Passing a null listener clears any previous listener. Setting a listener makes the view
    // clickable, so clickability is set after it.
    setOnClickListener(clickListener)
    isClickable = clickable
    alpha = if (clickable) 1f else 0.75f
}
///endregion

///region Navigation
/**
 * Safe navigation extension of [NavController]
 *
 * This will log any errors instead of crashing
 */
fun NavController.navigateTry(
    @IdRes resId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null
) {
    try {
        navigate(resId, args, navOptions)
    } catch (error: java.lang.IllegalArgumentException) {
        Timber.e("Navigation failed: $error")
    }
}
//endregion

//region Web Views
/**
 * Enable dark mode for web views if:
 *
 * - System theme is dark AND the [WebView] supports dark mode
 * - Remove dark mode if the system theme is light or undefined
 */
fun WebView.toggleDarkModeIfSupported() {
    // On WebViews without FORCE_DARK support nothing changes, leaving the current setting in
    // place.
    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                WebSettingsCompat.setForceDark(
                    settings,
                    WebSettingsCompat.FORCE_DARK_ON
                )
            }
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                WebSettingsCompat.setForceDark(
                    settings,
                    WebSettingsCompat.FORCE_DARK_OFF
                )
            }
        }
    }
}

///region Permission
/**
 * Check if permission is granted
 */
fun Context.isPermissionGranted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) ==
            PackageManager.PERMISSION_GRANTED
//endregion
