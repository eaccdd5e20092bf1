package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.app.AppComponent
import com.meltarix.portal.injection.ComponentProvider

/** Tells the mail service that the user denies the read receipt the mail asks for. */
class SendDenyDispositionNotificationRestCommand(
    private val account: Account,
    private val mailId: Long,
    private val mailBodyUri: String?
) : Command<Unit> {

    override fun execute() {
        val app = ComponentProvider.applicationComponent as AppComponent
        postDisposition(app, account, mailId, mailBodyUri, "denied")
    }
}
