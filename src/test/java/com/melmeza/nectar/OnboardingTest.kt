/*
 * Robolectric tests of onboarding: the language splash, phone entry and its dialog, the encrypted
 * registration request, code verification, and the verified home screen with its dialogs, share
 * chooser and web pages. Extension helpers on MainActivity read text, click and type, idling after
 * each so queued work runs before assertions. registered() and verifiedHome() set preferences
 * before launch, because the first screen depends on them. The server records each request by
 * route and also supplies the code to verify with.
 */
package com.melmeza.nectar

import android.Manifest
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.webkit.WebSettingsCompat
import com.google.firebase.installations.FirebaseInstallations
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.ui.main.WebViewFragment
import nectarserver.NectarServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import android.os.Looper
import java.time.Duration

@Suppress("DEPRECATION")
class OnboardingTest : AppTest() {

    /**
     * Resolved from the DI container on every access rather than held in a field.
     */
    private val preferences: NectarPreferences
        get() = app.direct.instance()

    private fun MainActivity.destination() = navController(this).currentDestination?.id

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun MainActivity.type(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        idle()
    }

    /** Starts on the registration screen and registers NUMBER; returns on the verify screen. */
    private fun registered(): MainActivity {
        // A saved language makes launch open the registration screen. The wait is needed because
        // the verify screen opens only after the registration response is handled.
        preferences.language = "en"
        val activity = launch().get()
        activity.type(R.id.registration_phone_number, NUMBER)
        activity.click(R.id.registration_continue_button)
        waitUntil("the verify screen") { activity.destination() == R.id.verifyFragment }
        return activity
    }

    private fun verifiedHome(): MainActivity {
        preferences.language = "en"
        // A stored number plus the verified flag make launch open the verify-complete screen.
        preferences.phoneNumber = NUMBER
        preferences.verified = true
        return launch().get()
    }

    @Test
    fun spanishOnSplashSavesLanguageAndOpensRegistrationInSpanish() {
        val activity = launch().get()
        // Choosing Spanish stores the language code and opens registration with Spanish strings.
        activity.click(R.id.spanish_button)

        assertEquals("es", preferences.language)
        assertEquals(R.id.registrationFragment, activity.destination())
        assertEquals("Continuar", activity.text(R.id.registration_continue_button))
    }

    @Test
    fun phoneEntryFormatsValidatesClearsExplainsAndGoesBack() {
        preferences.language = "en"
        val activity = launch().get()
        val continueButton = activity.findViewById<Button>(R.id.registration_continue_button)

        // Three digits leave Continue with no listener and not clickable. A full ten-digit number
        // is shown as (XXX) XXX-XXXX and attaches the listener.
        activity.type(R.id.registration_phone_number, "123")
        assertFalse(continueButton.hasOnClickListeners() || continueButton.isClickable)
        activity.type(R.id.registration_phone_number, NUMBER)
        assertEquals("(650) 253-0000", activity.text(R.id.registration_phone_number))
        assertTrue(continueButton.hasOnClickListeners())

        // Clearing empties the field.
        activity.click(R.id.clear_button)
        assertEquals("", activity.text(R.id.registration_phone_number))

        // The usage explanation opens the registration dialog.
        activity.click(R.id.registration_number_usage_explanation)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.registration_dialog_title), shadowOf(dialog).title)
        dialog.dismiss()

        // Back before the installation id arrives: the late answer finds the screen gone.
        activity.type(R.id.registration_phone_number, NUMBER)
        // Back is pressed right after Continue, before the installation id arrives.
        // executePendingTransactions flushes the pop so the splash screen is current when the late
        // answer comes.
        continueButton.performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
        idle()
        assertEquals(R.id.splashFragment, activity.destination())
    }

    @Test
    fun continueSendsTheEncryptedRegistrationAndOpensVerify() {
        val activity = registered()

        // The registration body carries the number with a +1 prefix, the language, the Firebase
        // installation id, the activity's push token and the android platform.
        val registration = server.requests.last { it.route == "register" }.body
        assertEquals("+16502530000", registration["phoneNumber"].asString)
        assertEquals("en", registration["language"].asString)
        assertEquals(FirebaseInstallations.getInstance().id.result, registration["deviceId"].asString)
        assertEquals(activity.firebaseToken, registration["pushToken"].asString)
        assertEquals("android", registration["platform"].asString)
    }

    @Test
    fun missingTokenAndUnreachableServerShowToastsAndEnableContinueAgain() {
        preferences.language = "en"
        val activity = launch().get()
        activity.type(R.id.registration_phone_number, NUMBER)
        val continueButton = activity.findViewById<Button>(R.id.registration_continue_button)

        val token = activity.firebaseToken
        // With no push token, Continue shows a toast without sending anything and keeps its
        // listener.
        activity.firebaseToken = null
        activity.click(R.id.registration_continue_button)
        assertTrue(toastShown(activity.getString(R.string.registration_toast_message)))
        assertTrue(continueButton.hasOnClickListeners())

        activity.firebaseToken = token
        // The running app still uses the old server address, so the request fails. While it is
        // pending, Continue loses its listener; after the unavailable toast the listener is back
        // and the screen stays on registration.
        restartServerElsewhere()
        activity.click(R.id.registration_continue_button)
        assertFalse(continueButton.hasOnClickListeners())
        val unavailable = activity.getString(R.string.exception_server_unavailable)
        waitUntil("the server-unavailable toast") { toastShown(unavailable) }
        assertTrue(continueButton.hasOnClickListeners())
        assertEquals(R.id.registrationFragment, activity.destination())
    }

    @Test
    fun printedCodeVerifiesAndWrongCodeShowsError() {
        val activity = registered()

        // A one-digit wrong code shows the verification toast, stays on the verify screen and
        // leaves verified false.
        activity.type(R.id.verify_code, "1")
        activity.click(R.id.verify_continue_button)
        val failed = activity.getString(R.string.verification_toast_message)
        waitUntil("the verification error") { toastShown(failed) }
        assertEquals(R.id.verifyFragment, activity.destination())
        assertFalse(preferences.verified)

        // The code the server recorded for the number moves to verify-complete and sets verified.
        activity.type(R.id.verify_code, server.codeFor(NUMBER)!!)
        activity.click(R.id.verify_continue_button)
        waitUntil("verify-complete") { activity.destination() == R.id.verifyCompleteFragment }
        assertTrue(preferences.verified)
    }

    @Test
    fun editNumberReturnsToRegistrationAndResendMakesNewCode() {
        // Edit and continue only while no registration is in flight: the verify screen opens once
        // the response has been handled, and a late response would open it again.
        val activity = registered()
        // Edit returns to registration. Continue then registers again and reopens verify.
        activity.click(R.id.verify_edit_phone_text)
        waitUntil("registration") { activity.destination() == R.id.registrationFragment }

        activity.click(R.id.registration_continue_button)
        waitUntil("the verify screen again") { activity.destination() == R.id.verifyFragment }
        val registrations = server.requests.count { it.route == "register" }

        // Resend must add exactly one register request, again for the same number.
        activity.click(R.id.verify_resend_text)
        waitUntil("a resent registration") { server.requests.count { it.route == "register" } == registrations + 1 }
        assertEquals("+16502530000", server.requests.last().body["phoneNumber"].asString)
    }

    @Test
    fun verifyCompleteShowsVersionDialogShareLinksAndGoesToBackground() {
        val activity = verifiedHome()

        // On opening, the home screen shows the app version, requests POST_NOTIFICATIONS and shows
        // the full-screen notification dialog.
        assertTrue(activity.text(R.id.version).contains("1.0.9"))
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals("Full screen notification", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // Next opens its own dialog.
        activity.click(R.id.verify_complete_next_button)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.verify_complete_dialog_title), shadowOf(dialog).title)
        dialog.dismiss()

        // Share starts a chooser whose inner intent carries the app URL as text.
        activity.click(R.id.verify_complete_share_button)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(activity.getString(R.string.nectar_url), share.getStringExtra(Intent.EXTRA_TEXT))

        // Back on this screen moves the task to the background instead of finishing.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun privacyAndFaqOpenTheirPagesAndHideProgressWhenLoaded() {
        val activity = verifiedHome()

        // The privacy page loads its URL with the progress bar visible.
        activity.click(R.id.privacy_policy)
        assertEquals(R.id.webviewFragment, activity.destination())
        val privacy = activity.findViewById<WebView>(R.id.webView)
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(privacy).lastLoadedUrl)
        val progress = activity.findViewById<View>(R.id.progress_bar)
        assertEquals(View.VISIBLE, progress.visibility)
        // onPageFinished is called by hand. The looper is then advanced one second, which covers a
        // delayed hide, before the bar must be gone.
        shadowOf(privacy).webViewClient.onPageFinished(privacy, shadowOf(privacy).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, progress.visibility)

        // After leaving the page, a late onPageFinished reaches the old WebView; the FAQ must
        // still open afterwards.
        navController(activity).popBackStack()
        idle()
        shadowOf(privacy).webViewClient.onPageFinished(privacy, shadowOf(privacy).lastLoadedUrl)
        activity.click(R.id.faq)
        val faq = activity.findViewById<WebView>(R.id.webView)
        // The FAQ URL is BASE_URL plus /faq. In day mode its force-dark setting is off.
        assertEquals("${WebViewFragment.BASE_URL}/faq", shadowOf(faq).lastLoadedUrl)
        assertEquals(WebSettingsCompat.FORCE_DARK_OFF, WebSettingsCompat.getForceDark(faq.settings))
    }

    @Test
    @Config(qualifiers = "+night")
    fun webPagesAreDarkWhenTheSystemIs() {
        val activity = verifiedHome()
        activity.click(R.id.faq)
        val faq = activity.findViewById<WebView>(R.id.webView)
        assertEquals(WebSettingsCompat.FORCE_DARK_ON, WebSettingsCompat.getForceDark(faq.settings))
    }

    /** Stops the stand-in; later tests get a new one. */
    private fun restartServerElsewhere() {
        // Replaces the shared server with a new one at another URL and publishes that URL in
        // NECTAR_SERVER_URL.
        server.stop()
        server = NectarServer().start()
        System.setProperty("NECTAR_SERVER_URL", server.url)
    }

    companion object {
        /**
         * Ten digits with no country code; registration sends it with a +1 prefix.
         */
        const val NUMBER = "6502530000"
    }
}
