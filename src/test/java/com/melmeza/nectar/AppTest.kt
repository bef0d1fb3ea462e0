package com.melmeza.nectar

import android.os.Looper
import android.widget.Toast
import androidkeystore.AndroidKeyStoreProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.startup.InitializationProvider
import nectarserver.NectarServer
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.security.Security

/**
 * Runs the app under Robolectric against the server stand-in, which is started, and pointed at by
 * the NECTAR_SERVER_URL setting, before the app starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: NectarApplication
        get() = RuntimeEnvironment.getApplication() as NectarApplication

    @Before
    fun startProcessLifecycle() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    fun navController(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    fun currentFragment(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds; the app's network calls run on other threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("Timed out waiting for $what")
    }

    fun latestToastText(): String? = ShadowToast.getLatestToast()?.let { ShadowToast.getTextOfLatestToast() }

    fun toastShown(text: String) = ShadowToast.showedToast(text)

    companion object {
        lateinit var server: NectarServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            Security.addProvider(AndroidKeyStoreProvider())
            server = NectarServer().start()
            System.setProperty("NECTAR_SERVER_URL", server.url)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.clearProperty("NECTAR_SERVER_URL")
        }
    }
}
