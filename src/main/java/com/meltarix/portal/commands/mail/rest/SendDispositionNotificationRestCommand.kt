package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.app.AppComponent
import com.meltarix.portal.injection.ComponentProvider

/** Sends the read receipt ("displayed") that the mail asks for, through the mail service. */
class SendDispositionNotificationRestCommand(private val account: Account, private val mailId: Long) : Command<Unit> {

    override fun execute() {
        val app = ComponentProvider.applicationComponent as AppComponent
        postDisposition(app.mailServiceClient, account, app.mailRepository.getMail(mailId).mailBodyUri, "displayed")
    }
}

/** The receipt resource sits under the mail's body on the mail service; a 404 means the mail is gone. */
internal fun postDisposition(client: MailServiceClient, account: Account, mailBodyUri: String?, disposition: String) {
    client.post(client.url(account, "$mailBodyUri/dispositionNotification"), disposition)
        ?: throw CommandException("No mail at $mailBodyUri")
}
