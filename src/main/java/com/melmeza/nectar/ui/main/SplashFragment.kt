/*
 * Shows a full-screen splash where the user picks English or Spanish, then moves on to
 * registration. While the fragment is started, the window draws behind the system bars with a
 * transparent status bar. onStop undoes this and restores the app's blue status bar. A click
 * stores the language code in preferences, where RegistrationViewModel reads it, sets it as the
 * app locale through Lingver and navigates to the registration screen.
 */
package com.melmeza.nectar.ui.main

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.melmeza.nectar.R
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.databinding.FragmentSplashBinding
import com.melmeza.nectar.utils.navigateTry
import com.yariksoffice.lingver.Lingver
import java.util.Locale
import org.kodein.di.instance

class SplashFragment : BaseFragment(), View.OnClickListener {

    private val nectarPreferences: NectarPreferences by instance()

    private var _binding: FragmentSplashBinding? = null

    private lateinit var navController: NavController

    /**
     * Only valid between onCreateView and onDestroyView; any use outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSplashBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    @Suppress("DEPRECATION")
    override fun onStart() {
        super.onStart()
        // API 30 and up uses WindowCompat; older versions set the deprecated layout flags that the
        // suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.window?.let {
                WindowCompat.setDecorFitsSystemWindows(it, false)
            }
        } else {
            requireActivity().window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        requireActivity().window.statusBarColor = Color.TRANSPARENT
    }

    @Suppress("DEPRECATION")
    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().window?.let {
                WindowCompat.setDecorFitsSystemWindows(it, true)
            }
        } else {
            requireActivity().window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_VISIBLE
        }
        requireActivity().window.statusBarColor =
            resources.getColor(R.color.nectar_blue, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        binding.englishButton.setOnClickListener(this)
        binding.spanishButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Any other view falls back to the device's language code.
        val language = when (v?.id) {
            R.id.english_button -> "en"
            R.id.spanish_button -> "es"
            else -> Locale.getDefault().language
        }
        nectarPreferences.language = language
        context?.apply {
            // Keeps the device country and uses "US" when it is empty, so picking Spanish on a
            // device locale with no country gives es-US.
            Lingver.getInstance().setLocale(this, language, Locale.getDefault().country.ifEmpty {
                "US"
            })
        }
        navController.navigateTry(R.id.action_splashFragment_to_registrationFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment keeps no views after they are destroyed.
        _binding = null
    }
}
