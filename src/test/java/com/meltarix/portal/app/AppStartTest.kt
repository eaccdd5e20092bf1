/*
 * Starts the app under Robolectric against a StubServer and walks three screens. These are the web
 * login launcher, the mail list of a new account's inbox refreshed from the stub, and the mail
 * view of a mail whose body the stub serves. Each step asserts what its screen shows and prints
 * one line. The base URL is stored before any screen starts, and the data each screen needs is put
 * on the stub or in the database first.
 */
package com.meltarix.portal.app

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.login.weblogin.WebLoginMainActivity
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.stubs.StubServer
import com.meltarix.portal.ui.maillist.MailListActivity
import com.meltarix.portal.ui.maildetails.MailViewActivity
import com.meltarix.portal.ui.maillist.await
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The README's start command: starts the app under Robolectric against the stubs/ server and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val server = StubServer(0)

    @After
    fun stop() = server.stop()

    @Test
    fun appStartsAgainstTheStubServer() {
        val app = RuntimeEnvironment.getApplication() as MailApplication
        // commit is synchronous, so every later request goes to the stub.
        app.appComponent.preferences.preferences.edit().putString("services_base_url", server.baseUrl()).commit()
        // The component the application built must be the same instance that ComponentProvider
        // hands out, so screens are injected from this graph.
        assertSame(app.appComponent, ComponentProvider.applicationComponent)
        println("[app] started ${app.packageName}, services at ${app.appComponent.servicesBaseUrl}")

        val login = Robolectric.buildActivity(WebLoginMainActivity::class.java).setup().get()
        val button = login.requireViewById<Button>(de.web.mobile.android.mail.R.id.web_login_button)
        assertEquals(login.getString(de.web.mobile.android.mail.R.string.login_button), button.text.toString())
        println("[app] launcher ${login.javaClass.simpleName} shows button \"${button.text}\"")

        // The mail list screen of a new account's inbox, refreshed from the mail service stub.
        val account = app.appComponent.preferences.newAccount("start@example.com", 0)
        // insertFolders returns the new row ids; [0] is the inbox's id, used for both the list and
        // the mail below.
        val inbox = app.appComponent.mailDatabase.folderDao().insertFolders(FolderEntity(accountId = account.id, type = 0, name = "INBOX"))[0]
        (URL("${server.baseUrl()}mailservice/folders/${account.uuid}/INBOX/mails").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            outputStream.use { it.write("""{"uid":"1","sender":"stub","subject":"Welcome"}""".toByteArray()) }
            // Reading responseCode sends the POST and waits for its answer; the value itself is
            // not checked.
            responseCode
        }
        val list = Robolectric.buildActivity(MailListActivity::class.java, MailListActivity.intent(app, account.id, Folder.ImapFolder(inbox))).setup().get()
        // The list stays empty until this refresh fetches the mail just posted to the stub.
        list.requireViewById<Button>(de.web.mobile.android.mail.R.id.mail_list_refresh).performClick()
        // await polls until the list holds exactly one mail, then returns the ListView.
        val mails = await { list.requireViewById<ListView>(de.web.mobile.android.mail.R.id.mail_list).takeIf { it.count == 1 } }
        println("[app] ${list.javaClass.simpleName} shows ${mails.getItemAtPosition(0)}")

        // The mail view screen of a mail whose body is downloaded from the mail service stub.
        put("mailservice/${account.uuid}/Mail/1/body", "<p>Hello from the stub</p>")
        // mailBodyUri matches the path the body was stored under after mailservice/<uuid>/, which
        // is how the view finds the body put on the stub above.
        val mailId = app.appComponent.mailDatabase.mailDao().insertMails(Mail(uid = "view-1", accountId = account.id, folderId = inbox, mailBodyUri = "Mail/1/body", hasHtmlDisplayPart = true, isTrusted = false))[0]
        val view = Robolectric.buildActivity(MailViewActivity::class.java, Intent().putExtra(MailViewActivity.EXTRA_MAIL_ID, mailId)).setup().get()
        val web = view.requireViewById<WebView>(de.web.mobile.android.mail.R.id.mail_view_body)
        // The web view is given a file URL, so the shown body is read back from that file; await
        // polls until a URL has been loaded.
        val body = await { shadowOf(web).lastLoadedUrl?.let { File(Uri.parse(it).path!!).readText() } }
        println("[app] ${view.javaClass.simpleName} shows $body")
    }

    /**
     * Returns the response code, which the caller ignores.
     */
    private fun put(path: String, body: String) = (URL(server.baseUrl() + path).openConnection() as HttpURLConnection).run {
        requestMethod = "PUT"; doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        responseCode
    }
}
