package com.melmeza.nectar

import android.os.Looper
import androidkeystore.AndroidKeyStoreProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import nectarserver.NectarServer
import org.junit.After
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
import java.time.Duration

/**
 * Runs the app under Robolectric against the server stand-in, which is started, and pointed at by
 * the NECTAR_SERVER_URL setting, before the app starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: NectarApplication
        get() = RuntimeEnvironment.getApplication() as NectarApplication

    /**
     * Starts the app's androidx.startup provider as the phone would. AppInitializer keeps what it
     * initialized in a static, so it is cleared first and ProcessLifecycleOwner follows this test's
     * application.
     */
    @Before
    fun startProcessLifecycle() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it; idle() }

    /**
     * Closes the activities, so ProcessLifecycleOwner, which outlives each test's application,
     * sees the process go to the background before the next test.
     */
    @After
    fun closeActivities() {
        launched.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    fun navController(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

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
