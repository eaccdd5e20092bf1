package com.meltarix.portal.ui.maillist.view

/**
 * The selection of a mail list, as the action mode reads and changes it.
 */
interface MailSelectorInterface {
    fun getSelectedIds(): Set<Long>
    fun getSelectedCount(): Int
    fun allSelected(): Boolean
    fun noneSelected(): Boolean
    fun setAllSelected(selected: Boolean)
    fun isEverySelectionInSpam(): Boolean
    fun isSelectionUnread(): Boolean
    fun isSelectionStarred(): Boolean
    fun deleteSelected()
}
