package com.meltarix.portal.ui.maildetails

import android.content.Context
import android.net.Uri
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.commands.mail.rest.MailServiceClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/** Downloads a mail's body from the mail service into its local body file and records it in the store. */
class MailBodyDownloader(
    private val context: Context,
    private val preferences: Preferences,
    private val mailProviderClient: MailProviderClient,
    private val client: MailServiceClient
) {

    /** [onResult] gets false when the mail, its account or its body on the service is missing; network errors go to [onError]. */
    fun download(mailId: Long, onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit): Disposable =
        Single.fromCallable { downloadBlocking(mailId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it) }, { onError(it) })

    private fun downloadBlocking(mailId: Long): Boolean {
        val mail = mailProviderClient.getMail(mailId) ?: return false
        val account = preferences.getAccount(mail.accountId) ?: return false
        val bodyUri = mail.mailBodyUri ?: return false
        val body = client.get(account, bodyUri) ?: return false
        val file = File(context.filesDir, "bodies/$mailId.html")
        file.parentFile!!.mkdirs()
        file.writeBytes(body)
        mailProviderClient.setMailBody(mailId, Uri.fromFile(file).toString(), BODY_DOWNLOADED)
        return true
    }

    companion object {
        /** Body state of a mail whose HTML body is in its local body file. */
        const val BODY_DOWNLOADED = 1
    }
}
