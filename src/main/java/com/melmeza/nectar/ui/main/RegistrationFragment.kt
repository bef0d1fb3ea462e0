/*
 * Collects a phone number, shows it formatted, and on continue registers the user with the
 * device's installation id and messaging token before moving to verification. Each edit goes to
 * the view model through updateNumber, and the view model's uiData is written back into the field,
 * so typing and rendering form a loop. The binding lives only between onCreateView and
 * onDestroyView, which the asynchronous installation-id callback checks. Back always leads to the
 * splash screen.
 */
package com.melmeza.nectar.ui.main

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.melmeza.nectar.MainActivity
import com.melmeza.nectar.R
import com.melmeza.nectar.databinding.FragmentRegistrationBinding
import com.melmeza.nectar.utils.PhoneNumberFormatter
import com.melmeza.nectar.utils.clickable
import com.melmeza.nectar.utils.navigateTry
import com.google.firebase.installations.FirebaseInstallations
import com.shashank.sony.fancytoastlib.FancyToast
import kotlinx.coroutines.launch
import org.kodein.di.android.x.viewmodel.viewModel
import org.kodein.di.instance

class RegistrationFragment : BaseFragment(), View.OnClickListener {

    private lateinit var navController: NavController

    /**
     * Owned by the hosting activity, so the entered number and flags outlive this fragment's view.
     */
    private val viewModel: RegistrationViewModel by viewModel { requireActivity() }

    private val phoneNumberFormatter: PhoneNumberFormatter by instance()

    private var _binding: FragmentRegistrationBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRegistrationBinding.inflate(layoutInflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, rendering the latest state
            // again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiData.collect { uiData ->
                    binding.registrationPhoneNumber.setText(
                        uiData.phoneNumber?.let { phoneNumberFormatter.formatToNumber(it) }
                            ?: uiData.phoneNumber
                    )
                    // Puts the cursor back at the end, since setText replaces the text and the
                    // cursor would otherwise not follow the typed digits.
                    binding.registrationPhoneNumber.setSelection(binding.registrationPhoneNumber.text.length)
                    // Passing a null listener when the number is invalid leaves the button with no
                    // click handler.
                    binding.registrationContinueButton.clickable(uiData.numberValid, if (uiData.numberValid) this@RegistrationFragment else null)
                    // An error re-enables the button disabled when registration started, and
                    // errorShown clears it so a restarted collection does not show it again.
                    uiData.error?.let {
                        toastMessage(it, Toast.LENGTH_LONG, FancyToast.ERROR).show()
                        binding.registrationContinueButton.clickable(true, this@RegistrationFragment)
                        viewModel.errorShown()
                    }
                    if (uiData.userRegistered)
                        navController.navigateTry(R.id.action_registrationFragment_to_verifyFragment)
                }
            }
        }
        // Tied to the view lifecycle, so the callback is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navController.navigateTry(R.id.action_registrationFragment_to_splashFragment)
            }

        })
        binding.registrationPhoneNumber.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Detach while updating so the view model's reformatting does not retrigger this watcher
                override fun afterTextChanged(s: Editable?) {
                    this@apply.removeTextChangedListener(this)
                    viewModel.updateNumber(s.toString())
                    this@apply.addTextChangedListener(this)
                }
            })
        }
        binding.clearButton.setOnClickListener(this)
        with(binding.registrationNumberUsageExplanation) {
            setOnClickListener(this@RegistrationFragment)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.registration_continue_button) {
            // Formatting characters are stripped before validation, and this stripped number is
            // what gets registered.
            val phoneNumber =
                phoneNumberFormatter.unformatNumber(binding.registrationPhoneNumber.text.toString())
            // Completes asynchronously, possibly after the view is destroyed.
            FirebaseInstallations.getInstance().id.addOnCompleteListener { deviceTask ->
                // The screen may be gone by the time the id arrives, for example after back.
                if (_binding == null) return@addOnCompleteListener
                if (!deviceTask.isSuccessful) {
                    toastMessage(R.string.verification_toast_message, Toast.LENGTH_SHORT, FancyToast.ERROR).show()
                    return@addOnCompleteListener
                }
                // A null token, or a null installation id below, shows registration_toast_message
                // and sends no request.
                val firebaseToken = (activity as MainActivity).firebaseToken
                if (phoneNumberFormatter.isNumberValid(phoneNumber)) {
                    if (firebaseToken != null)
                        deviceTask.result?.let {
                            // Disabled to block repeated submits while the request runs; the error
                            // branch in the collector turns it back on.
                            binding.registrationContinueButton.clickable(false)
                            viewModel.registerUser(
                                phoneNumber,
                                it,
                                firebaseToken
                            )
                        } ?: toastMessage(R.string.registration_toast_message, Toast.LENGTH_SHORT, FancyToast.ERROR).show()
                    else toastMessage(R.string.registration_toast_message, Toast.LENGTH_SHORT, FancyToast.ERROR).show()
                } else toastMessage(R.string.invalid_number, Toast.LENGTH_SHORT, FancyToast.ERROR).show()
            }
        } else if (v?.id == R.id.clear_button) {
            // The field is not cleared here directly; the collector writes the view model's
            // cleared number back into it.
            viewModel.clearNumber()
        } else if (v?.id == R.id.registration_number_usage_explanation) {
            // Only acknowledges the explanation; the dialog changes no state.
            AlertDialog.Builder(context)
                .setTitle(R.string.registration_dialog_title)
                .setMessage(R.string.registration_dialog_description)
                .setPositiveButton(R.string.dialog_acknowledge) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views; any later binding access throws, which the check in the
        // installation-id callback guards against.
        _binding = null
    }
}
