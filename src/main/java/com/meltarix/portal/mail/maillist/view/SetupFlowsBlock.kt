/*
 * Chooses how the mail list view is fed by the list type: a search query or order is pushed once
 * with its account id, while a folder collects a repository flow, unified or per folder. Folder
 * collection suspends run until the flow ends or the coroutine is cancelled, and any other list
 * type throws IllegalArgumentException.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.toFolderRepresentation
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery
import kotlinx.coroutines.flow.cancellable

internal class SetupFlowsBlock(
    private val list: MailList,
    private val viewModel: MailListFragmentViewModel,
    private val accountId: Long
) {

    @Suppress("EXPERIMENTAL_API_USAGE")
    suspend fun run() {
        when (list) {
            is SearchQuery, is Order -> {
                viewModel._selectedAccountId.emit(accountId)
                viewModel.onMailListChanged(list.toFolderRepresentation())
                // Completes the optional deferred to mark the list as loaded; when it is null
                // nothing happens.
                viewModel.deferredUntilMailListLoaded?.complete(Unit)
            }
            is Folder -> {
                if (viewModel.isSelectedAccountUnified()) {
                    viewModel.mailListRepo.getUnifiedFolderFlow()
                        .cancellable().collect(SetupFlowsCollector(viewModel))
                } else {
                    // Only virtual folders get their new flags cleared, and this happens before
                    // collection starts.
                    if (list is Folder.VirtualFolder) {
                        viewModel.mailListModuleAdapter.removeNewFlagsFor(accountId, list)
                    }
                    viewModel.mailListRepo.getFolderFlow(list)
                        .cancellable().collect(SetupFlowsFolderCollector(viewModel))
                }
            }
            else -> throw IllegalArgumentException("Failed requirement.")
        }
    }
}
