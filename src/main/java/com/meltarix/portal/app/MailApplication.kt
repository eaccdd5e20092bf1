package com.meltarix.portal.app

import android.app.Application
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.meltarix.portal.android.mail.login.di.LoginInjectionComponent
import com.meltarix.portal.injection.ComponentProvider
import timber.log.Timber

/** The app's start: builds its components once and hands each module what it expects. */
class MailApplication : Application() {

    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // The startup provider sets up the process lifecycle first; on a host that creates no providers, the app does.
        if (!AppInitializer.getInstance(this).isEagerlyInitialized(ProcessLifecycleInitializer::class.java)) InitializationProvider().attachInfo(this, null)
        Timber.plant(Timber.DebugTree())
        appComponent = AppComponent(this)
        ComponentProvider.applicationComponent = appComponent
        // Security verification: account channels, and the prompt check when the app comes to the foreground.
        SecurityVerificationStart(appComponent).start()
        LoginInjectionComponent.instance = appComponent.loginComponent
    }
}
