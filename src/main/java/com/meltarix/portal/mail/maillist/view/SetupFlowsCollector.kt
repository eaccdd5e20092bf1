/*
 * Handles each unified-folder emission: it updates the folder list, sets the ad placement again
 * for the current list, and then marks the list as loaded.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import kotlinx.coroutines.flow.FlowCollector

internal class SetupFlowsCollector (
    private val viewModel: MailListFragmentViewModel,
) : FlowCollector<List<FolderRepresentation>> {
    override suspend fun emit(value: List<FolderRepresentation>) {
        viewModel.onUnifiedInboxFoldersChanged(value)
        viewModel.setAdPlacement(viewModel.currentMailList)
        viewModel.deferredUntilMailListLoaded?.complete(Unit)
    }
}
