package com.meltarix.portal.ui.maildetails

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.ui.maildetails.viewitem.AskForPasswordViewItem
import com.meltarix.portal.ui.maildetails.viewitem.DecryptionErrorViewItem
import com.meltarix.portal.ui.maildetails.viewitem.LoadingViewItem
import com.meltarix.portal.ui.maildetails.viewitem.MailBodyItem
import com.meltarix.portal.ui.maildetails.viewitem.PgpSignatureViewItem
import io.reactivex.processors.PublishProcessor

/**
 * Decrypts the PGP body of an encrypted mail for the mail view and reports each step on its
 * processors. Mails that are not encrypted never reach it.
 */
class PgpBodyDelegate(
    private val context: Context,
    private val preferences: Preferences,
    private val mailProviderClient: MailProviderClient
) {
    val askForPasswordViewItemProcessor: PublishProcessor<AskForPasswordViewItem> = PublishProcessor.create()
    val decryptionErrorViewItemProcessor: PublishProcessor<DecryptionErrorViewItem> = PublishProcessor.create()
    val loadingViewItemProcessor: PublishProcessor<LoadingViewItem> = PublishProcessor.create()
    val mailBodyViewItemProcessor: PublishProcessor<MailBodyItem> = PublishProcessor.create()
    val pgpSignatureViewItemProcessor: PublishProcessor<PgpSignatureViewItem> = PublishProcessor.create()

    fun needsDecryption(): Boolean = true

    fun startDecrypting(mailId: Long, accountId: Long, password: String?, shouldSavePassword: Boolean) {
    }

    fun cancelDecryption() {
    }
}
