package com.meltarix.portal.ui.maillist

import com.meltarix.portal.android.mail.types.FolderTypes

/** Which action-mode actions a list offers. */
class MailListActionProvider {

    /**
     * Outbox mails can only be selected, drafts also starred. Moving needs one account's folders,
     * so the unified account offers no move.
     */
    fun getListOfSupportedActions(folderType: Int, accountId: Long): List<MailListAction> = when (folderType) {
        FolderTypes.OUTBOX -> listOf(MailListAction.SELECT_ALL)
        FolderTypes.DRAFTS -> listOf(MailListAction.SELECT_ALL, MailListAction.STAR)
        else -> MailListAction.values().filter { it != MailListAction.MOVE || accountId != FolderTypes.ALL_ACCOUNTS.toLong() }
    }
}
