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
        postDisposition(app, account, mailId, app.mailRepository.getMail(mailId).mailBodyUri, "displayed")
    }
}

/**
 * The receipt resource sits under the mail's body on the mail service; a 404 means the mail is gone.
 * Once answered, the stored mail no longer asks for a receipt.
 */
internal fun postDisposition(app: AppComponent, account: Account, mailId: Long, mailBodyUri: String?, disposition: String) {
    val client = app.mailServiceClient
    client.post(client.url(account, "$mailBodyUri/dispositionNotification"), disposition)
        ?: throw CommandException("No mail at $mailBodyUri")
    app.mailDatabase.mailDao().setDispositionNotificationHandled(mailId)
}
