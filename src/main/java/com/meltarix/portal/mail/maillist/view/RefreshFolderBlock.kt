/*
 * Starts a refresh only when the list is a Folder; any other list kind is ignored.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList

internal class RefreshFolderBlock(
    private val mailList: MailList,
    private val viewModel: MailListFragmentViewModel,
    private val accountId: Long,
    private val showRefreshIndicator: Boolean
) {
    @Suppress("EXPERIMENTAL_API_USAGE")
    suspend fun run() {
        if (mailList is Folder) {
            // Hands the handler's invoke to fixInvalidFolderOrAccount as its callback, which takes
            // an account id and a Folder.
            viewModel.fixInvalidFolderOrAccount(
                accountId, mailList,
                RefreshFolderHandler(viewModel, showRefreshIndicator, mailList)::invoke
            )
        }
    }
}
