/*
 * Declares what the outbox sync code needs from its host, mostly keyed by account id: a draft
 * folder intent, a mail submission communicator, draft saving, an upsell check, a download URI for
 * a resource, crash reporting and the outbox refreshing flag.
 */
package com.meltarix.portal.android.mail.outboxsync

import android.content.Intent

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.outboxsync.operation.network.MailSubmissionCommunicator
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation

interface OutboxSyncModuleAdapter {
    fun getDraftFolderIntent(accountId: Long): Intent
    @Throws(RequestException::class)
    fun getOutboxSyncServiceCommunicator(accountId: Long): MailSubmissionCommunicator
    fun saveAsDraft(
        outboxMailRepresentation: OutboxMailRepresentation,
        outboxAttachmentRepresentation: List<OutboxAttachmentRepresentation>
    )
    fun hasAccountRecentlyUpselled(accountId: Long): Boolean
    fun requestSmartDriveAttachmentDownloadUri(accountId: Long, resourceId: String): String
    fun reportHandledCrash(outboxSyncException: OutboxSyncException)
    /**
     * Suspending, so callers must run inside a coroutine or another suspend function.
     */
    suspend fun setOutboxIsRefreshing(accountId: Long, isRefreshing: Boolean)
}
