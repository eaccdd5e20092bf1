package com.meltarix.portal.ui.maillist

import android.app.Activity
import android.content.Intent

/**
 * Starts the compose screen for a reply, reply all or forward of one mail. The compose screen is
 * not part of this program: the stand-in screen the manifest declares for these actions takes them.
 */
class MailComposeStarter {

    fun startReplyMessage(activity: Activity, mailId: Long) = start(activity, ACTION_REPLY, mailId)

    fun startReplyAllMessage(activity: Activity, mailId: Long) = start(activity, ACTION_REPLY_ALL, mailId)

    fun startForwardMessage(activity: Activity, mailId: Long) = start(activity, ACTION_FORWARD, mailId)

    private fun start(activity: Activity, action: String, mailId: Long) =
        activity.startActivity(Intent(action).setPackage(activity.packageName).putExtra(EXTRA_MAIL_ID, mailId))

    companion object {
        const val ACTION_REPLY = "de.web.mobile.android.mail.action.REPLY"
        const val ACTION_REPLY_ALL = "de.web.mobile.android.mail.action.REPLY_ALL"
        const val ACTION_FORWARD = "de.web.mobile.android.mail.action.FORWARD"
        const val EXTRA_MAIL_ID = "mailId"
    }
}
