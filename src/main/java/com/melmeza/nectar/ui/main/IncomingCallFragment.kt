/*
 * Reads an Invite from the arguments under the key INCOMING_CALL_INVITE and shows its caller ID.
 * Both buttons share one click handler. It first notifies the host activity, if that activity
 * implements OnCallChoiceListener, then opens the call screen or pops back.
 */
package com.melmeza.nectar.ui.main

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.melmeza.nectar.R
import com.melmeza.nectar.databinding.FragmentIncomingCallBinding
import com.melmeza.nectar.model.Invite

/**
 * Rings the incoming call on screen: accept opens the call with the same invite, decline goes back.
 */
class IncomingCallFragment : BaseFragment(), View.OnClickListener {

    /**
     * Told when the user accepts or declines, so the ringing notification stops.
     */
    interface OnCallChoiceListener {
        fun onChoicePressed()
    }

    private var _binding: FragmentIncomingCallBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that span throws.
     */
    private val binding get() = _binding!!
    private lateinit var navController: NavController

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentIncomingCallBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()
        // API 33 adds the typed getParcelable, and older versions use the untyped one. A missing
        // argument leaves the description text null.
        val invite = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("INCOMING_CALL_INVITE", Invite::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("INCOMING_CALL_INVITE")
        }
        binding.incomingDescription.text = invite?.callerId
        binding.acceptCall.setOnClickListener(this)
        binding.declineCall.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        (activity as? OnCallChoiceListener)?.onChoicePressed()
        if (v?.id == R.id.accept_call) {
            // Passes the whole arguments bundle on, so the call screen gets the same invite under
            // the same key.
            navigateTry(navController, R.id.action_incomingCallFragment_to_callFragment, arguments)
        } else {
            // Any view other than the accept button counts as a decline.
            navController.popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held while the fragment stays on the back
        // stack.
        _binding = null
    }
}
