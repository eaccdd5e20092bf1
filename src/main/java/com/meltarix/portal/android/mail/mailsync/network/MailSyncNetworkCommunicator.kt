package com.meltarix.portal.android.mail.mailsync.network

/** Named by the module adapter's signatures only; no job of this app calls it. */
interface MailSyncNetworkCommunicator
