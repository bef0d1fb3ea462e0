package com.melmeza.nectar.ui.main

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.melmeza.nectar.utils.isPermissionGranted
import com.melmeza.nectar.utils.navigateTry
import com.shashank.sony.fancytoastlib.FancyToast
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI

/**
 * Base of every screen: dependencies come from the application's DI.
 */
abstract class BaseFragment : Fragment(), DIAware {

    override val di: DI by closestDI()

    /**
     * Makes the toast for a string resource, a duration and a FancyToast type; the caller shows it.
     */
    val toastMessage: (Int, Int, Int) -> Toast = { message, duration, type ->
        FancyToast.makeText(requireContext(), getString(message), duration, type, false)
    }

    fun isPermissionGranted(context: Context, permission: String) = context.isPermissionGranted(permission)

    fun navigateTry(navController: NavController, @IdRes actionId: Int, args: Bundle? = null) =
        navController.navigateTry(actionId, args)
}
