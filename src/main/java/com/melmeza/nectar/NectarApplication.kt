/*
 * Builds the app-wide Kodein container and runs startup work once the process starts. Singleton
 * bindings share one instance, and provider bindings build a new one on each request. onCreate
 * first sets up logging, then Firebase, then the locale, and then launches the public key fetch on
 * a main-thread coroutine scope. The Firebase callback and the locale step read their dependencies
 * lazily from the container through the delegated properties.
 */
package com.melmeza.nectar

import android.app.Application
import android.content.Context
import com.melmeza.nectar.data.NectarPreferences
import com.melmeza.nectar.network.NectarApi
import com.melmeza.nectar.services.KeyRetrievalService
import com.melmeza.nectar.services.NectarService
import com.melmeza.nectar.services.RoomConnection
import com.melmeza.nectar.ui.main.RegistrationViewModel
import com.melmeza.nectar.ui.main.room.RoomViewModel
import com.melmeza.nectar.utils.EncryptionService
import com.melmeza.nectar.utils.EnvironmentUtil
import com.melmeza.nectar.utils.LoggingUtil
import com.melmeza.nectar.utils.PhoneNumberFormatter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.Gson
import com.yariksoffice.lingver.Lingver
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.LazyDI
import org.kodein.di.android.x.androidXModule
import org.kodein.di.bindEagerSingleton
import org.kodein.di.bindProvider
import org.kodein.di.bindSingleton
import org.kodein.di.instance

/**
 * Custom Application class for the Nectar app.
 */
class NectarApplication : Application(), DIAware {

    /**
     * The container is built on first access, so the bindings below are not created until
     * something asks for them.
     */
    override val di: LazyDI by DI.lazy {
        import(androidXModule(this@NectarApplication))

        bindSingleton<LoggingUtil> { LoggingUtil() }

        // The API service is created as soon as the container is built rather than on first
        // request.
        bindEagerSingleton<NectarApi> { EnvironmentUtil.makeApiService() }

        bindSingleton<EncryptionService>(creator = EncryptionServiceCreator)

        bindSingleton<NectarPreferences>(creator = NectarPreferencesCreator)

        bindSingleton<PhoneNumberFormatter>(creator = PhoneNumberFormatterCreator)

        bindSingleton<Gson>(creator = GsonCreator)

        bindSingleton<KeyRetrievalService>(creator = KeyRetrievalServiceCreator)

        bindSingleton<NectarService>(creator = NectarServiceCreator)

        // Each injection gets a fresh view model.
        bindProvider<RegistrationViewModel>(creator = RegistrationViewModelCreator)

        // Each request builds a new connection from the application Context supplied by the
        // androidX module.
        bindProvider<RoomConnection> { RoomConnection(instance<Context>()) }

        // Each view model gets its own connection, because RoomConnection is bound as a provider.
        bindProvider<RoomViewModel> { RoomViewModel(instance<RoomConnection>()) }

    }

    /**
     * These delegates resolve from the container on first read, which is what makes the container
     * build.
     */
    private val loggingUtil: LoggingUtil by instance()
    internal val keyRetrievalService: KeyRetrievalService by instance()
    private val nectarPreferences: NectarPreferences by instance()
    /**
     * Coroutines launched here run on the main thread, under a supervisor job.
     */
    private val appScope = MainScope()


    override fun onCreate() {
        super.onCreate()

        diTrigger?.trigger()

        // Initialize logging first
        initializeLogging()

        // Initialize Firebase
        initializeFirebase()

        // Initialize locale
        initializeLocale()

        // Fetch public key
        fetchPublicKey()
    }

    private fun fetchPublicKey() {
        // The closure receives this application and two numeric settings, and runs as the
        // coroutine body.
        appScope.launch(block = NectarApplicationFetchPublicKeyClosure(5, this, 1000L))
    }

    /**
     * Initialize locale based on user preference or system default
     */
    private fun initializeLocale() {
        val languageCode = nectarPreferences.language
        // The stored language is applied when present; otherwise the device default locale is
        // used.
        if (languageCode == null || Lingver.init(this, languageCode) == null) {
            // If the language is not initialized, initialize it with the default locale
            Lingver.init(this, Locale.getDefault())
        }
    }

    /**
     * Initialize Firebase services
     */
    private fun initializeFirebase() {
        // This must run before the Installations, Crashlytics and Analytics instances are
        // requested below.
        FirebaseApp.initializeApp(this)

        // The callback runs asynchronously. On failure, no user identifier is set and Crashlytics
        // collection is not switched on here.
        FirebaseInstallations.getInstance().id.addOnCompleteListener(OnCompleteListener { it ->
            if (!it.isSuccessful) {
                // Nothing to do without an installation ID
                return@OnCompleteListener
            }

            // The same installation ID becomes the identifier for logging, crash reports and
            // analytics.
            it.getResult()?.let {
                loggingUtil.setUserIdentifier(it)

                FirebaseCrashlytics.getInstance().apply {
                    isCrashlyticsCollectionEnabled = true
                }

                // Get Firebase analytics instance
                FirebaseAnalytics.getInstance(this).apply {
                    // Set user ID
                    setUserId(it)
                }
            }
        })
    }

    /**
     * Initialize logging utilities
     */
    private fun initializeLogging() {
        // Initialize the Android logger
        loggingUtil.init(this)
    }
}
