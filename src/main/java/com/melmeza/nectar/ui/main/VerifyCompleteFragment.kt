/*
 * Shows the screen reached once verification is complete. On every start it asks for the
 * notification permission on Android 13 and later. On Android 14 and later it also asks the user
 * to allow full-screen notifications in the app's notification settings. Clicks on four views go
 * through one onClick, which shows an acknowledgement dialog, opens a share chooser, or navigates
 * to a web view with a "WEBVIEW" argument. The notification manager is fetched in onCreate and
 * must be set before checkPermissions or the full-screen result callback reads it.
 */
package com.melmeza.nectar.ui.main

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.melmeza.nectar.BuildConfig
import com.melmeza.nectar.R
import com.melmeza.nectar.databinding.FragmentVerifyCompleteBinding
import com.melmeza.nectar.utils.isPermissionGranted
import com.melmeza.nectar.utils.navigateTry
import com.shashank.sony.fancytoastlib.FancyToast
import timber.log.Timber

class VerifyCompleteFragment : BaseFragment(), View.OnClickListener {

    private var _binding: FragmentVerifyCompleteBinding? = null
    private val binding get() = _binding!!
    private lateinit var navController: NavController
    private lateinit var notificationManager: NotificationManager

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires. A
     * denial only shows a long warning toast and changes nothing else.
     */
    private val checkPermissionsResult =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (!it) {
                toastMessage(R.string.notification_permission_denial_warning_message, Toast.LENGTH_LONG, FancyToast.WARNING).show()
            }
        }

    /**
     * Runs when the user comes back from the notification settings screen. If full-screen intents
     * are still off on Android 14 and later, it only logs a warning and does not prompt again.
     */
    private val checkFullScreenIntent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (!notificationManager.canUseFullScreenIntent()) {
                Timber.w("User did not enable full screen notification")
            }
        }
    }

    /**
     * This runs on every start, so the prompts can appear again each time the fragment becomes
     * visible while a permission is still missing.
     */
    override fun onStart() {
        super.onStart()
        checkPermissions()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here so it is ready before onStart calls checkPermissions, which reads it through
        // checkFullScreenIntent.
        notificationManager = requireContext().getSystemService(NotificationManager::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVerifyCompleteBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = findNavController()

        // Back button sends the app to the background instead of leaving this screen
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.moveTaskToBack(false)
            }
        }

        // The callback is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // and does not pile up if the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        binding.version.text = String.format(getString(R.string.version_name), BuildConfig.VERSION_NAME)
        binding.verifyCompleteNextButton.setOnClickListener(this)
        binding.verifyCompleteShareButton.setOnClickListener(this)
        binding.privacyPolicy.setOnClickListener(this)
        binding.faq.setOnClickListener(this)
    }

    /**
     * The two checks do not depend on each other. The full-screen dialog does not wait for the
     * notification request's result, so both prompts can appear in the same pass.
     */
    private fun checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isPermissionGranted(requireContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                // The rationale dialog cannot be cancelled, so the user must press OK, and OK then
                // launches the request. In any other case the request is launched directly with no
                // explanation first.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    AlertDialog.Builder(context)
                        .setTitle(getString(R.string.permission_rationale_title))
                        .setMessage(getString(R.string.notification_permission_rationale_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok)) { _, _ ->
                            checkPermissionsResult.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                        .show()
                }
                else {
                    checkPermissionsResult.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }

        // Below Android 14 checkFullScreenIntent returns true, so this dialog appears only on
        // Android 14 and later while full-screen intents are not allowed.
        if (!checkFullScreenIntent())
        {
            AlertDialog.Builder(context)
                .setTitle("Full screen notification")
                .setMessage("In order to see incoming calls from 10-21 users, we can show you a notification that takes up the entire screen. To enable, toggle the setting on.")
                .setPositiveButton("Go to Settings") { dialog, id ->
                    // Send user to the settings of your app
                    // in order for them to turn on the
                    // full screen intent permission.
                    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                    // The settings screen is opened through the result launcher so that
                    // checkFullScreenIntent's callback can check the setting again when the user
                    // returns.
                    checkFullScreenIntent.launch(intent)
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    override fun onClick(v: View?) {

        // Compares the clicked view against the bound views' ids. A null view or an id that
        // matches none of them does nothing.
        when (v?.id) {
            binding.verifyCompleteNextButton.id -> {
                AlertDialog.Builder(context)
                    .setTitle(R.string.verify_complete_dialog_title)
                    .setMessage(R.string.verify_complete_dialog_description)
                    .setPositiveButton(R.string.dialog_acknowledge) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
            binding.verifyCompleteShareButton.id -> {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, getString(R.string.nectar_url))
                }
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
            }
            binding.privacyPolicy.id -> {
                // The privacy and FAQ links use the same navigation action and differ only in the
                // "WEBVIEW" argument.
                navigateTry(navController,R.id.action_verifyCompleteFragment_to_webviewFragment, bundleOf("WEBVIEW" to "privacy"))
            }
            binding.faq.id -> {
                navigateTry(navController,R.id.action_verifyCompleteFragment_to_webviewFragment, bundleOf("WEBVIEW" to "faq"))
            }
        }

    }

    /**
     * Returns true below Android 14. On Android 14 and later it returns what the notification
     * manager reports about full-screen intents.
     */
    private fun checkFullScreenIntent() : Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && notificationManager.canUseFullScreenIntent()) {
                return true
            }
            return false
        } else {
            return true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared so the fragment no longer holds the destroyed view hierarchy. Any
        // later use of binding throws, because its getter uses !!.
        _binding = null
    }
}
