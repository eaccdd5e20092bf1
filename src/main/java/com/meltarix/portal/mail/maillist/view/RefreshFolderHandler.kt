/*
 * Callback that takes an account id and a folder and runs a refresh worker for them.
 */
package com.meltarix.portal.mail.maillist.view

import androidx.lifecycle.viewModelScope
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import kotlinx.coroutines.launch

internal class RefreshFolderHandler(
    private val viewModel: MailListFragmentViewModel,
    private val showRefreshIndicator : Boolean,
    private val mailList : MailList
) {
    suspend operator fun invoke(accountId: Long, folder: Folder) {
        // launch returns at once, so invoke does not wait for the refresh, and the job is
        // cancelled along with viewModelScope.
        viewModel.viewModelScope.launch (viewModel.backgroundDispatcher){
            RefreshFolderWorker(showRefreshIndicator, viewModel, mailList, accountId, folder).run()
        }
    }
}
