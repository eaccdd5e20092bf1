package com.meltarix.portal.ui.maillist.view

/**
 * The action mode of a mail list.
 */
interface MailListActionMode {
    fun refreshActionMode()
    fun closeActionModeIfOpen(deselect: Boolean)
}
