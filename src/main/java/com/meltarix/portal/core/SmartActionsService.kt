package com.meltarix.portal.core

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.mailsync.response.SmartActionsResponse
import com.meltarix.portal.commands.mail.rest.MailServiceClient
import com.meltarix.portal.smartinbox.SmartHeaderType
import okhttp3.Request

/** The smart actions (e.g. tracking a parcel) that the mail service offers for a mail of a smart category. */
class SmartActionsService(private val client: MailServiceClient, private val preferences: Preferences) {

    /** Only order mails of a known account have smart actions. */
    fun isSmartActionsAvailableFor(account: Account?, smartHeaderType: SmartHeaderType): Boolean =
        account != null && smartHeaderType == SmartHeaderType.ORDER

    /** The mail's smart actions in [language]; null when the account is unknown or the service has none for the mail. */
    fun getSmartActions(accountUid: String, mailId: String, language: String): SmartActionsResponse? {
        val account = preferences.getAccount(accountUid) ?: return null
        val url = client.url(account, "Mail/$mailId/smartActions").newBuilder().addQueryParameter("language", language).build()
        return client.call(Request.Builder().url(url).build())?.let { SmartActionsResponse(jacksonObjectMapper().readValue(it)) }
    }
}
