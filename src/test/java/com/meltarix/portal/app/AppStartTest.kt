package com.meltarix.portal.app

import android.widget.Button
import com.meltarix.portal.android.mail.login.weblogin.WebLoginMainActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

        val login = Robolectric.buildActivity(WebLoginMainActivity::class.java).setup().get()
        val button = login.requireViewById<Button>(de.web.mobile.android.mail.R.id.web_login_button)
        assertEquals(login.getString(de.web.mobile.android.mail.R.string.login_button), button.text.toString())
        println("[app] launcher ${login.javaClass.simpleName} shows button \"${button.text}\"")
    }
}
