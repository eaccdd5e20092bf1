/*
 * Refreshes one folder for an account, first flagging a manual refresh and marking the folder as
 * refreshing when the indicator should show.
 */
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
        // Without the indicator, neither flag is set and only the refresh call at the end runs.
        if (showRefreshIndicator) {
            viewModel._isManualRefreshFlow.emit(true)
            // The folder marked is the one refreshed, whose refresh ends its refresh state.
            viewModel.mailListRepo.updateFolderIsRefreshing(validFolder, true)
        }
        viewModel.mailListModuleAdapter.refreshFolder(accountId, validFolder)
    }
}
