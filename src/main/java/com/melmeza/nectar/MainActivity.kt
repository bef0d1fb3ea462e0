/*
 * Hosts the app's navigation graph and routes incoming video-call intents to the right screen.
 * onCreate sets up the splash screen or theme, inflates the layout, requests the messaging token,
 * picks a start destination from stored preferences, and then handles the launching intent;
 * onNewIntent sends later intents through the same handler. Call actions arrive as intent action
 * strings with an Invite extra, and each action navigates only from the destinations it lists.
 * Accepting a call, or a choice reported by the incoming-call fragment, clears notifications and
 * tells the notification service to leave the foreground. onResume lets the window show over the
 * lock screen only while the incoming-call screen is current.
 */
package com.melmeza.nectar

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.databinding.MainActivityBinding
import com.melmeza.nectar.model.Invite
import com.melmeza.nectar.services.IncomingCallNotificationService
import com.melmeza.nectar.ui.main.IncomingCallFragment
import com.melmeza.nectar.utils.navigateTry
import com.google.firebase.messaging.FirebaseMessaging
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance
import timber.log.Timber

class MainActivity : AppCompatActivity(), DIAware, IncomingCallFragment.OnCallChoiceListener {

    override val di: DI by closestDI()
    private val nectarPreferences: NectarPreferences by instance()
    private val notificationManager: NotificationManager by instance()

    /**
     * Stays null until the token task succeeds; a failed task leaves it unchanged, so readers must
     * allow for null.
     */
    var firebaseToken: String? = null

    private lateinit var binding: MainActivityBinding
    private lateinit var navController: NavController
    private lateinit var navHostFragment: NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // From API 31 the splash screen library applies the theme; older versions set AppTheme
        // directly. Both run before super.onCreate so the theme is in place from the start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen()
        }
        else {
            setTheme(R.style.AppTheme)
        }
        super.onCreate(savedInstanceState)
        initializeView()
        initFirebase()
        // Navigation must be set up before handleIncomingVideoCall, which reads navController and
        // would otherwise hit an uninitialized lateinit.
        initializeNavigation()
        handleIncomingVideoCall(intent)
    }

    private fun initializeView() {
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.header.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun initializeNavigation() {
        navHostFragment = supportFragmentManager.findFragmentById(binding.navHostFragment.id) as NavHostFragment
        navController = navHostFragment.navController
        val navGraph = navController.navInflater.inflate(R.navigation.registration_nav_graph)

        // No phone number and no language opens splash; a language without verification opens
        // registration; phone number, language and verified together open verify-complete. Any
        // other mix falls back to splash. For example, verified with a phone number but no
        // language fails all three tests.
        val startDestination = if (nectarPreferences.phoneNumber == null && nectarPreferences.language == null) {
            R.id.splashFragment
        } else if (nectarPreferences.verified.not() && nectarPreferences.language != null) {
            R.id.registrationFragment
        } else if (nectarPreferences.phoneNumber != null && nectarPreferences.language != null && nectarPreferences.verified) {
            R.id.verifyCompleteFragment
        } else R.id.splashFragment

        navGraph.setStartDestination(startDestination)
        navController.graph = navGraph

        if (navController.graph.startDestinationId == R.id.splashFragment) {
            supportActionBar?.hide()
        }

        // Splash and the two call screens are full-screen, and the other listed screens show the
        // toolbar. Destinations not listed leave the toolbar as it was.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when(destination.id) {
                R.id.splashFragment,
                R.id.incomingCallFragment,
                R.id.callFragment -> supportActionBar?.hide()

                R.id.registrationFragment,
                R.id.verifyCompleteFragment,
                R.id.webviewFragment -> supportActionBar?.show()
            }
        }
    }

    private fun initFirebase() {
        // The token arrives asynchronously, so firebaseToken may still be null after onCreate
        // returns.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful.not()) return@addOnCompleteListener

            firebaseToken = it.result
        }
    }

    private fun showOnLock() {
        // Lock-screen behaviour is enabled only while the incoming-call screen is current and is
        // turned off on any other screen. This runs in onResume, after the navigation done in
        // onCreate or onNewIntent.
        val isIncomingCallOnCurrentFragment = navController.currentDestination?.id == R.id.incomingCallFragment
        if (isIncomingCallOnCurrentFragment) {
            // From API 27 the activity methods and a keyguard dismiss request are used. Earlier
            // versions use the matching window flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
                getSystemService(KeyguardManager::class.java)
                    .requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback() {
                        override fun onDismissError() {
                            super.onDismissError()
                            Timber.e("Could not dismiss keyguard")
                        }
                    })
            } else {
                window?.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // setShowWhenLocked and setTurnScreenOn exist from API 27 on
                setShowWhenLocked(false)
                setTurnScreenOn(false)
            } else {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showOnLock()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIncomingVideoCall(intent)
    }

    private fun handleIncomingVideoCall(intent: Intent?) {
        intent?.let {
            // Any intent that arrives during a call is ignored, including reject and accept.
            if (navController.currentDestination?.id == R.id.callFragment) {
                return
            }

            // The Invite extra is passed on as a navigation argument under the same key, and it is
            // null when the intent has none. API 33 and above use the typed overload.
            val args = bundleOf(
                "INCOMING_CALL_INVITE" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra("INCOMING_CALL_INVITE", Invite::class.java)
                } else {
                    intent.getParcelableExtra<Invite>("INCOMING_CALL_INVITE")
                }
            )

            // Any other action, such as a normal launch, does nothing.
            when(intent.action) {
                "ACTION_INCOMING_CALL" -> {
                    // An incoming call is shown only over the web view or verify-complete screen.
                    // On splash or registration it is dropped.
                    when(navController.currentDestination?.id) {
                        R.id.webviewFragment -> {
                            navController.navigateTry(R.id.action_webviewFragment_to_incomingCallFragment, args)
                        }

                        R.id.verifyCompleteFragment -> {
                            navController.navigateTry(R.id.action_verifyCompleteFragment_to_incomingCallFragment, args)
                        }
                    }
                }

                "ACTION_REJECT" -> {
                    // Rejecting pops the incoming-call screen if it is on the back stack, and
                    // nothing otherwise. The notifications are not cleared through
                    // dismissNotification, so the foreground service is not sent STOP_FOREGROUND here.
                    notificationManager.cancelAll()
                    navController.popBackStack(R.id.incomingCallFragment, true)
                }

                "ACTION_ACCEPT" -> {
                    // Notifications are cleared before any navigation, whichever screen is
                    // current.
                    dismissNotification()
                    when(navController.currentDestination?.id) {
                        R.id.incomingCallFragment -> {
                            navController.navigateTry(R.id.action_incomingCallFragment_to_callFragment, args)
                        }

                        R.id.verifyCompleteFragment -> {
                            navController.navigateTry(R.id.action_verifyCompleteFragment_to_callFragment, args)
                        }

                        R.id.webviewFragment -> {
                            navController.navigateTry(R.id.action_webviewFragment_to_callFragment, args)
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels every notification the app has posted, then sends STOP_FOREGROUND to the service
     * through startService.
     */
    private fun dismissNotification() {
        notificationManager.cancelAll()
        val serviceIntent = Intent(this, IncomingCallNotificationService::class.java)
        serviceIntent.action = "STOP_FOREGROUND"
        startService(serviceIntent)
    }

    /**
     * Called by the incoming-call fragment when the user makes a choice, so notifications and the
     * foreground service are cleared without an intent.
     */
    override fun onChoicePressed() {
        dismissNotification()
    }
}
