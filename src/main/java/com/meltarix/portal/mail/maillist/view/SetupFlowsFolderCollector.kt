package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import kotlinx.coroutines.flow.FlowCollector

/**
 * The one-folder twin of SetupFlowsCollector: called once for each emission of the folder.
 */
internal class SetupFlowsFolderCollector(
    private val viewModel: MailListFragmentViewModel,
) : FlowCollector<FolderRepresentation> {
    override suspend fun emit(value: FolderRepresentation) {
        viewModel.onMailListChanged(value)
        viewModel.setAdPlacement(viewModel.currentMailList)
        viewModel.deferredUntilMailListLoaded?.complete(Unit)
    }
}
