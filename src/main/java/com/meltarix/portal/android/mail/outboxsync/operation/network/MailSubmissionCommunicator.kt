package com.meltarix.portal.android.mail.outboxsync.operation.network

/** Named by the module adapter's signatures only; the app calls none of its members. */
interface MailSubmissionCommunicator
