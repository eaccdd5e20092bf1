package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList

@Suppress("EXPERIMENTAL_API_USAGE")
internal class RefreshFolderWorker(
    private val showRefreshIndicator: Boolean,
    private val viewModel: MailListFragmentViewModel,
    private val mailList: MailList,
    private val accountId: Long,
    private val validFolder: Folder
) {
    suspend fun run() {
        // The refresh state is set before the refresh starts, so the indicator is already showing
        // while it runs.
        if (showRefreshIndicator) {
            viewModel._isManualRefreshFlow.emit(true)
            // This cast needs a Folder, and this worker is only built from RefreshFolderBlock
            // after its Folder check.
            viewModel.mailListRepo.updateFolderIsRefreshing(mailList as Folder, true)
        }
        viewModel.mailListModuleAdapter.refreshFolder(accountId, validFolder)
    }
}
