/*
 * The verification code screen. The user can enter the code and continue, ask for a resend, or go
 * back to edit the phone number. While the view is started, it collects the activity-scoped
 * RegistrationViewModel's uiData. An error triggers a toast, re-enables continue and is
 * acknowledged, and a verified user moves on. Continue and resend both fetch the Firebase
 * installation ID first and read MainActivity's push token; if either is missing, a toast appears
 * and nothing is sent.
 */
package com.melmeza.nectar.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.melmeza.nectar.MainActivity
import com.melmeza.nectar.R
import com.melmeza.nectar.databinding.FragmentVerifyBinding
import com.melmeza.nectar.utils.clickable
import com.melmeza.nectar.utils.navigateTry
import com.google.firebase.installations.FirebaseInstallations
import com.shashank.sony.fancytoastlib.FancyToast
import kotlinx.coroutines.launch

class VerifyFragment : BaseFragment(), View.OnClickListener {

    private lateinit var navController: NavController

    /**
     * The registration screen's view model, shared through the activity, so the stored number and
     * the registration state carry over.
     */
    private val viewModel: RegistrationViewModel by createViewModelLazy(
        RegistrationViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = VerifyFragmentFactoryProvider(this, null)
    )

    /**
     * Valid only between onCreateView and onDestroyView; the binding getter throws outside that
     * span.
     */
    private var _binding: FragmentVerifyBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVerifyBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        // Scoped to the view's lifecycle, so collection ends when the view is destroyed.
        // repeatOnLifecycle also stops it below STARTED and starts a fresh collect on return.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emitted value is checked for an error first and then for verification, so
                // one value can do both.
                viewModel.uiData.collect { uiData ->
                    uiData.error?.let {
                        // The error is a string resource ID, which toastMessage resolves.
                        toastMessage(it, Toast.LENGTH_LONG, FancyToast.ERROR).show()
                        binding.verifyContinueButton.clickable(true, this@VerifyFragment)
                        viewModel.errorShown()
                    }
                    if (uiData.userVerified)
                        navController.navigateTry(R.id.action_verifyFragment_to_verifyCompleteFragment)
                }
            }
        }
        // All three views route to onClick, which tells them apart by ID.
        binding.verifyContinueButton.setOnClickListener(this)
        binding.verifyResendText.setOnClickListener(this)
        binding.verifyEditPhoneText.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Editing the number needs no device ID or token, so this returns before the Firebase
        // lookup.
        if (v?.id == R.id.verify_edit_phone_text) {
            viewModel.backToRegistration()
            navController.popBackStack()
            return
        }
        // Read before the asynchronous lookup, so it holds the code as typed at the moment of the
        // click.
        val code = binding.verifyCode.text.toString()
        // The listener runs later on the main thread; a failed task yields a null device ID.
        FirebaseInstallations.getInstance().id.addOnCompleteListener { deviceTask ->
            val deviceId = if (deviceTask.isSuccessful) deviceTask.result else null
            // The push token is read from the host, which must be a MainActivity.
            val firebaseToken = (activity as MainActivity).firebaseToken
            // Both values are needed by either request, so neither is sent without them.
            if (deviceId == null || firebaseToken == null) {
                toastMessage(R.string.verification_toast_message, Toast.LENGTH_SHORT, FancyToast.ERROR).show()
                return@addOnCompleteListener
            }
            // v is still the clicked view here; any view other than continue is the resend text.
            if (v?.id == R.id.verify_continue_button) {
                // Disabled until the result comes; only an error enables it again.
                binding.verifyContinueButton.clickable(false)
                viewModel.verifyUser(deviceId, firebaseToken, code)
            } else {
                // Resending registers the stored number again, which makes the server send a new
                // code.
                viewModel.registerUser(deviceId = deviceId, pushToken = firebaseToken)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held past onDestroyView.
        _binding = null
    }
}
