package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.commands.mail.rest.MailServiceClient
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import timber.log.Timber

/** Makes the commands that unsubscribe from a newsletter. */
class NewsletterUnsubscribeCommandProvider(private val client: MailServiceClient) {

    /** One-click unsubscription (RFC 8058): a POST of "List-Unsubscribe=One-Click" to the newsletter's URI; true when accepted. */
    fun getNewsletterOneClickUnsubscribeCommand(uri: String): Command<Boolean> = Command {
        try {
            client.post(uri.toHttpUrl(), "List-Unsubscribe=One-Click", "application/x-www-form-urlencoded") != null
        } catch (e: IOException) {
            Timber.w(e, "One-click unsubscription failed")
            false
        }
    }
}
