package com.meltarix.portal.app

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The README's start command: starts the app under Robolectric against the stubs/ server and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val server = StubServer(0)

    @After
    fun stop() = server.stop()

    @Test
    fun appStartsAgainstTheStubServer() {
        val app = RuntimeEnvironment.getApplication() as MailApplication
        app.appComponent.preferences.preferences.edit().putString("services_base_url", server.baseUrl()).commit()
        assertSame(app.appComponent, ComponentProvider.applicationComponent)
        println("[app] started ${app.packageName}, services at ${app.appComponent.servicesBaseUrl}")
    }
}
